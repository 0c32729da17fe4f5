/*
 * Tests the news (CreatePost) and agenda screens end to end, from MainActivity's menu through
 * filling the fields, picking and cropping an image, and saving. Each test then reads what the
 * backend stored. The helpers enter each kind of field the way its screen expects: plain
 * EditTexts, option dialogs, input dialogs closed with a done button, date and time pickers, and a
 * gallery pick followed by a real CropImageActivity run. Stored items are fetched over HTTP and
 * taken from data.items of the JSON answer. The default time zone is saved before and restored
 * after every test, because the agenda test posts Jakarta local times.
 */
package com.pelbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.pelbetia.services.SquareService;
import com.pelbetia.stubs.Backend;
import com.pelbetia.ui.CreatePost;
import com.pelbetia.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Posting news and agenda, their validation and an upload that fails then is retried. */
public class PostTest extends AppCase {

    /**
     * These exact bytes are written as the picked photo and later compared with the image the
     * backend stored at imgpath.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private TimeZone saved;

    @Before
    public void saveZone() {
        // Captured in @Before rather than at construction, so the zone restored is the one in
        // force when this test began.
        saved = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void postNewsWithAnImageFromTheGallery() throws Exception {
        loggedIn("writer", "opr");
        Activity post = open(R.id.action_post);
        fillNews(post);
        save(post);
        waitFor(post::isFinishing);
        assertEquals("Article Posted", toast());
        JSONObject entry = items("/api/v1/entry/get?category=iptek").getJSONObject(0);   // the newest
        // Title, type and body are joined with "|" so a single assertion checks all three.
        // "textnimage" is the type stored for the tipeTextImage option.
        assertEquals("Robot contest|textnimage|Teams of three.", entry.getString("title") + "|"
                + entry.getString("type") + "|" + entry.getString("body"));
        // The image stored at imgpath is byte for byte the PNG that was picked.
        assertArrayEquals(PNG, backend.image(entry.getString("imgpath")));
    }

    @Test
    public void postNewsTellsWhatIsMissing() throws Exception {
        loggedIn("writer", "opr");
        Activity post = open(R.id.action_post);
        // Validation checks one field per save and stops at the first missing one, in this order:
        // title, type, category, text, image. Each expect() saves again and reads the newest
        // toast.
        save(post);
        assertEquals("Please enter title", toast());
        // The title field also carries an inline error, not only the toast.
        assertEquals("Required", String.valueOf(((EditText) post.findViewById(R.id.tTitle)).getError()));
        type(post, R.id.tTitle, "Robot contest");
        expect(post, "Choose type");
        choose(post, R.id.tType, R.id.tipeTextImage);
        expect(post, "Choose category");
        choose(post, R.id.tCategory, R.id.iptek);
        expect(post, "Please enter some text");
        type(post, R.id.tContent, "Teams of three.");
        expect(post, "Choose Image");
        assertFalse(post.isFinishing());
        // After all the blocked saves the screen is still open and the backend still reports 8
        // entries, so no partial entry was sent.
        assertEquals(8, backend.entryCount());
    }

    @Test
    public void uploadFailureShowsRetryThatPosts() throws Exception {
        loggedIn("writer", "opr");
        final Activity post = open(R.id.action_post);
        fillNews(post);
        // Stopping the backend before saving makes the upload fail, which must show the
        // errorUpload view and a toast containing "error".
        backend.stop();
        save(post);
        waitFor(() -> post.findViewById(R.id.errorUpload).getVisibility() == View.VISIBLE);
        assertTrue(toast().contains("error"));

        backend = Backend.start();
        // Requests follow this system property, so pointing it at the new backend is what lets the
        // retry reach a live server.
        System.setProperty(SquareService.BACKEND_PROPERTY, backend.url());
        loggedIn("writer", "opr");   // the new stand-in knows nothing of the old token
        // bRetry posts the whole entry again without the fields being refilled, and the image
        // lands on the new backend.
        post.findViewById(R.id.bRetry).performClick();
        waitFor(post::isFinishing);
        assertEquals("Article Posted", toast());
        assertArrayEquals(PNG, backend.image(items("/api/v1/entry/get?category=iptek").getJSONObject(0).getString("imgpath")));
    }

    @Test
    public void cameraPhotoIsCroppedAfterTheScreenWasRecreated() throws Exception {
        loggedIn("writer", "opr");
        // The camera permission and an activity answering ACTION_IMAGE_CAPTURE are both set up so
        // that tapping iCamera starts a capture intent for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_post);
        ActivityController<CreatePost> post = Robolectric.buildActivity(CreatePost.class,
                shadowOf(main).getNextStartedActivity()).setup();
        post.get().findViewById(R.id.iCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(post.get()).getNextStartedActivityForResult();
        // The Uri the screen asked the camera to write to; the crop step must later use this same
        // file.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        post.recreate();   // the system ends the screen while the camera is in front
        // The result reaches the recreated instance with null data, so the output Uri has to
        // survive recreation. Only the last path segment is compared, because the Uri object
        // itself is rebuilt.
        shadowOf(post.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        Uri source = shadowOf(post.get()).getNextStartedActivityForResult().intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE");
        assertEquals(photo.getLastPathSegment(), source.getLastPathSegment());
    }

    @Test
    public void postAgendaWithAnImage() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));   // the times typed are local, sent in UTC
        loggedIn("board", "opr");
        Activity agenda = open(R.id.action_post_agenda);
        fillAgenda(agenda);
        save(agenda);
        waitFor(agenda::isFinishing);
        assertEquals("Agenda Posted", toast());
        // The query window covers the whole of 20 August 2030 in UTC, the day the agenda falls on.
        JSONObject sc = items("/api/v1/schedules/get?since=20-08-2030%2000:00&until=21-08-2030%2000:00").getJSONObject(0);
        // date(2030, 7, 20) means 20 August, because picker months start at 0. At UTC+7, the start
        // of 09:05 local is sent as 02:05 UTC and the end of 11:30 as 04:30 UTC.
        assertEquals("Chess open|2030-08-20T02:05:00+0000|2030-08-20T04:30:00+0000|Library|Chess club|5000",
                sc.getString("name") + "|" + sc.getString("start_time") + "|" + sc.getString("end_time") + "|"
                        + sc.getString("venue") + "|" + sc.getString("host") + "|" + sc.getString("ticket"));
        assertArrayEquals(PNG, backend.image(sc.getString("imgpath")));
    }

    @Test
    public void agendaImageUploadAnsweredWithoutJsonOffersRetry() throws Exception {
        loggedIn("board", "opr");
        final Activity agenda = open(R.id.action_post_agenda);
        fillAgenda(agenda);
        // Port 0 lets the system pick a free port. The handler answers every path with status 200
        // and an HTML body, so the request succeeds at HTTP level but its answer is not JSON.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // While the property points at this server, every request from the screen goes to it
        // rather than to the backend.
        System.setProperty(SquareService.BACKEND_PROPERTY, "http://127.0.0.1:" + proxy.getAddress().getPort());
        save(agenda);
        waitFor(() -> agenda.findViewById(R.id.errorUpload).getVisibility() == View.VISIBLE);
        // The server is stopped only after the error view is seen, so the failed save is fully
        // handled first.
        proxy.stop(0);

        System.setProperty(SquareService.BACKEND_PROPERTY, backend.url());
        // The retry goes to the real backend restored on the line above and completes the post,
        // image included.
        agenda.findViewById(R.id.bRetry).performClick();
        waitFor(agenda::isFinishing);
        assertEquals("Agenda Posted", toast());
        JSONObject sc = items("/api/v1/schedules/get?since=20-08-2030%2000:00&until=21-08-2030%2000:00").getJSONObject(0);
        assertArrayEquals(PNG, backend.image(sc.getString("imgpath")));
    }

    @Test
    public void postAgendaTellsWhatIsMissing() throws Exception {
        loggedIn("board", "opr");
        Activity agenda = open(R.id.action_post_agenda);
        expect(agenda, "Please enter title");
        type(agenda, R.id.tTitle, "Chess open");
        expect(agenda, "Pleasen enter description");
        type(agenda, R.id.tContent, "Bring your board.");
        expect(agenda, "Choose start time");
        // Hours are given on a 24-hour clock, so 9, 5 is 09:05.
        time(agenda, R.id.tStart, 9, 5);
        expect(agenda, "Choose end time");
        time(agenda, R.id.tEnd, 11, 30);
        expect(agenda, "Choose date");
        date(agenda, 2030, 7, 20);
        expect(agenda, "Choose image");
        pickImage(agenda);
        expect(agenda, "Place cannot empty");
        input(agenda, R.id.tPlace, "Library");
        expect(agenda, "Organizer cannot empty");
        assertFalse(agenda.isFinishing());
        // The schedule count is still 6, so none of the blocked saves created a schedule.
        assertEquals(6, backend.scheduleCount());
    }

    // ------------------------------------------------------------------ helpers

    private Activity open(int menuItem) throws Exception {
        // Each menu item starts another activity. next() returns that started screen so the test
        // can work in it.
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(menuItem);
        return next(main);
    }

    private void fillNews(Activity post) throws Exception {
        // Type and category are chosen through their dialogs before the text fields are typed.
        choose(post, R.id.tType, R.id.tipeTextImage);
        choose(post, R.id.tCategory, R.id.iptek);
        type(post, R.id.tTitle, "Robot contest");
        type(post, R.id.tContent, "Teams of three.");
        pickImage(post);
    }

    private void fillAgenda(Activity agenda) throws Exception {
        type(agenda, R.id.tTitle, "Chess open");
        type(agenda, R.id.tContent, "Bring your board.");
        date(agenda, 2030, 7, 20);
        time(agenda, R.id.tStart, 9, 5);
        time(agenda, R.id.tEnd, 11, 30);
        input(agenda, R.id.tPlace, "Library");
        input(agenda, R.id.tHost, "Chess club");
        input(agenda, R.id.tTicket, "5000");
        pickImage(agenda);
    }

    /**
     * Sets the text directly without a click; this is meant for fields edited in place rather than
     * through a dialog.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static void choose(Activity screen, int field, int option) {
        screen.findViewById(field).performClick();
        // The field's click opens a dialog, and the option is clicked inside the most recent
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    private static void input(Activity screen, int field, String text) {
        screen.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.done).performClick();
        idle();
    }

    /**
     * The month is zero-based, as DatePickerDialog expects, so 7 is August.
     */
    private static void date(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.tDate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void time(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The gallery answers with a small PNG, then the cropper stand-in runs on it. */
    private void pickImage(Activity screen) throws Exception {
        // Storage permissions are granted before the gallery is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iGallery).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The first result request must be ACTION_PICK. Its result carries a file Uri to the PNG
        // written into the cache directory.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(screen.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), PNG);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the picked image makes the screen start a crop request. A real
        // CropImageActivity is run on that intent, and its result code and intent are handed back
        // unchanged.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    private static void save(Activity screen) {
        // Clicks the same action_save menu item for news and agenda.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        idle();
    }

    private static void expect(Activity screen, String message) {
        save(screen);
        assertEquals(message, toast());
    }

    private JSONArray items(String path) throws Exception {
        // Try-with-resources closes the stream. The whole body is read as UTF-8 and parsed, and a
        // missing data or items key makes getJSONObject or getJSONArray throw.
        try (InputStream in = new URL(backend.url() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("items");
        }
    }
}
