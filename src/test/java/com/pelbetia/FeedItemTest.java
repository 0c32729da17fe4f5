/*
 * Tests ViewFeed, which is opened from MainActivity's feed list as a user would, together with the
 * publisher profile and post list and AdapterFJB rows built by hand. Like and bookmark taps are
 * checked in two places: the count shown changes at once, while the Backend's voter list is polled
 * with waitFor because SquareService finishes the request on another thread. entry() reads the
 * server's state over HTTP, apart from the app. Failure cases point SquareService.BACKEND_PROPERTY
 * at port 1 and then restore backend.url(). The menu, text and titles helpers come from FeedTest.
 */
package com.pelbetia;

import static com.pelbetia.FeedTest.menu;
import static com.pelbetia.FeedTest.text;
import static com.pelbetia.FeedTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbetia.adapter.AdapterFJB;
import com.pelbetia.database.DBbookmark;
import com.pelbetia.model.FeedModel;
import com.pelbetia.services.SquareService;
import com.pelbetia.ui.FullscreenActivity;
import com.pelbetia.ui.MainActivity;
import com.pelbetia.ui.ProfilePublisher;
import com.pelbetia.ui.PublisherPost;
import com.pelbetia.ui.ViewFeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** ViewFeed, the publisher's profile and posts, and AdapterFJB. */
public class FeedItemTest extends AppCase {

    /**
     * The tests expect the Backend to start with this entry carrying three likes and an image, and
     * it is the most voted entry.
     */
    static final String ELECTION = "Student election: candidates announced";

    @Test
    public void viewFeedLikesBookmarksAndShowsImage() throws Exception {
        String me = loggedIn("reader", "user");
        ViewFeed view = open(ELECTION);
        assertFalse(menu(view).findItem(R.id.action_delete).isVisible());

        // The label moves from 3 to 4 before the server answers, so the voter list is polled
        // afterwards to see that the request reached the Backend.
        view.findViewById(R.id.iLove).performClick();
        assertEquals("4 likes", text(view, R.id.tLove));
        waitFor(() -> voters(ELECTION).contains(me));
        view.findViewById(R.id.iLove).performClick();   // a second tap takes the like back
        assertEquals("3 likes", text(view, R.id.tLove));
        waitFor(() -> !voters(ELECTION).contains(me));

        // Bookmarks are kept in the local DBbookmark, keyed by the entry id, not on the Backend;
        // the second tap must remove the row again.
        String id = entry(ELECTION).get("id").getAsString();
        view.findViewById(R.id.iBookmark).performClick();
        assertTrue(new DBbookmark(context).cekData(id));
        view.findViewById(R.id.iBookmark).performClick();
        assertFalse(new DBbookmark(context).cekData(id));

        // The fullscreen activity is only checked through its Intent: urlimage must be the upload
        // prefix joined to the entry's imgpath.
        view.findViewById(R.id.iContent).performClick();
        Intent full = shadowOf(view).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("https://api.newsfeed.example/upload" + entry(ELECTION).get("imgpath").getAsString(), full.getStringExtra("urlimage"));
    }

    @Test
    public void viewFeedUnlikesAnEntryTheUserLiked() throws Exception {
        String me = loggedIn("reader", "user");
        // The user's vote is stored before the screen opens, so ViewFeed shows 4 likes with the
        // like already marked, and the first tap must unlike.
        backend.addVote(entry(ELECTION).get("id").getAsString(), me);
        ViewFeed view = open(ELECTION);
        assertEquals("4 likes", text(view, R.id.tLove));
        // A one-element array lets the anonymous receiver hand the reply to the waitFor lambda.
        // Waiting for the unvote-feed broadcast means the request has finished, so the voter list
        // is checked once instead of polled.
        String[] reply = new String[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reply[0] = intent.getStringExtra("message");
            }
        }, new IntentFilter("unvote-feed"));

        view.findViewById(R.id.iLove).performClick();
        assertEquals("3 likes", text(view, R.id.tLove));
        waitFor(() -> reply[0] != null);
        assertFalse(voters(ELECTION).contains(me));
    }

    @Test
    public void viewFeedTellsHowLongAgoANoonEntryWasPosted() throws Exception {
        // The default zone is restored in finally so that later tests do not run in UTC.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));   // ViewFeed reads the entry's UTC time as local time
        try {
            String me = loggedIn("reader", "user");
            // The same instant is stored with the entry and passed to DateUtils against the
            // current time, so the expected text is worked out just as the screen should show it.
            long posted = noonHourWithinADay(TimeZone.getDefault());
            backend.addEntry(me, "text", "iptek", "Noon news", "b", "", false, posted);
            ViewFeed view = open("Noon news");
            assertEquals(DateUtils.getRelativeTimeSpanString(posted, Calendar.getInstance().getTimeInMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString(), text(view, R.id.tTime));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** A moment of the last day in the zone's hour 12, a half hour off the hour count so that "N hours ago" holds still. */
    static long noonHourWithinADay(TimeZone zone) {
        // Seconds and milliseconds stay those of now. At 15:10 the minute becomes 40 and the hour
        // 12, giving 12:40 today, 2 h 30 ago. At 09:10 that time lies ahead, so a day is taken
        // off, giving 20 h 30 ago. At 12:50 the minute wraps to 20 without touching the hour,
        // giving 30 minutes ago.
        Calendar c = Calendar.getInstance(zone);
        long now = c.getTimeInMillis();
        c.set(Calendar.MINUTE, (c.get(Calendar.MINUTE) + 30) % 60);
        c.set(Calendar.HOUR_OF_DAY, 12);
        if (c.getTimeInMillis() > now)
            c.add(Calendar.DAY_OF_YEAR, -1);
        return c.getTimeInMillis();
    }

    @Test
    public void adminDeletesEntryOnceTheServerAnswers() throws Exception {
        loggedIn("boss", "admin");
        ViewFeed view = open(ELECTION);
        // The delete item is visible only because loggedIn gave the admin role.
        MenuItem delete = menu(view).findItem(R.id.action_delete);
        assertTrue(delete.isVisible());

        // Nothing listens on port 1, so the delete fails: the screen must stay open and the
        // Backend must still hold its 8 entries.
        System.setProperty(SquareService.BACKEND_PROPERTY, "http://127.0.0.1:1");
        confirm(view, delete);
        waitFor(() -> "Failed to delete entry".equals(toast()));
        assertFalse(view.isFinishing());
        assertEquals(8, backend.entryCount());

        // The URL is restored between the two attempts, so the test relies on SquareService
        // reading the property for each request.
        System.setProperty(SquareService.BACKEND_PROPERTY, backend.url());
        confirm(view, delete);
        waitFor(view::isFinishing);
        assertEquals("Entry Deleted", toast());
        assertEquals(7, backend.entryCount());
        assertEquals(null, entry(ELECTION));
    }

    @Test
    public void publisherOfAFeedItemShowsItsProfileAndPosts() throws Exception {
        loggedIn("reader", "user");
        MainActivity main = launch(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listFeed);
        waitFor(() -> titles(list).contains(FeedTest.LAB));
        // Tapping the publisher view inside the feed row must open ProfilePublisher rather than
        // ViewFeed.
        list.getAdapter().getView(titles(list).indexOf(FeedTest.LAB), null, list).findViewById(R.id.publisher).performClick();
        ProfilePublisher profile = (ProfilePublisher) next(main);
        // The name arrives from a later reply and is compared trimmed.
        waitFor(() -> text(profile, R.id.tName).trim().equals("Pers Kampus"));

        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            // Each new post is put at the front of expected, giving newest first. The publisher's
            // three earlier entries follow, so 11 titles fill a page of 10 and a second page of 1.
            backend.addEntry(profile.getIntent().getStringExtra("idUser"), "text", "iptek", "Pers " + i, "An error in the timetable", "", false);
            expected.add(0, "Pers " + i);
        }
        expected.addAll(Arrays.asList(FeedTest.LAB, "Quote", "Startup bazaar in the main hall"));

        profile.findViewById(R.id.bPost).performClick();
        PublisherPost posts = (PublisherPost) next(profile);
        ListView postList = (ListView) posts.findViewById(R.id.listFeed);
        // A full first page of 10 must come before scrolling can ask for the next one.
        waitFor(() -> titles(postList).size() == 10);
        FeedTest.scrollToEnd(postList);
        waitFor(() -> titles(postList).size() > 10);
        assertTrue(postList.getFirstVisiblePosition() > 0);   // the next page is added where the list stands
        FeedTest.scrollToEnd(postList);
        // The pause lets any second page request land, so a duplicate append would show up in the
        // exact comparison.
        FeedTest.settle();
        assertEquals(expected, titles(postList));
    }

    @Test
    public void adapterFjbLikesAndBookmarks() throws Exception {
        String me = loggedIn("reader", "user");
        MainActivity main = launch(MainActivity.class);
        JsonObject e = entry(ELECTION);
        // The model mirrors the stored entry by hand, including vote "3". The bare model has no
        // id, image or publisher, which shows how the adapter treats an empty row.
        FeedModel fm = new FeedModel();
        fm.setId(e.get("id").getAsString());
        fm.setType("textnimage");
        fm.setJudul(ELECTION);
        fm.setContent("");
        fm.setCreateby("BEM Pelbetia ");
        fm.setVote("3");
        fm.setTime(e.get("created_at").getAsString());
        fm.setImage("https://api.newsfeed.example/upload" + e.get("imgpath").getAsString());
        FeedModel bare = new FeedModel();
        bare.setType("textnimage");
        bare.setJudul("No image yet");
        bare.setCreateby("");
        bare.setVote("0");
        bare.setTime("");
        bare.setImage("");
        ArrayList<FeedModel> items = new ArrayList<>(Arrays.asList(fm, bare));
        AdapterFJB adapter = new AdapterFJB(main, items);
        View row = adapter.getView(1, null, new ListView(main));
        assertEquals(View.GONE, row.findViewById(R.id.iContent).getVisibility());
        // The bare row, whose image is GONE, is passed back as convertView, so the adapter must
        // make the image visible again when it rebinds the row for an entry that has one.
        View item = adapter.getView(0, row, new ListView(main));   // the row recycled for an entry with an image
        assertEquals(View.VISIBLE, item.findViewById(R.id.iContent).getVisibility());

        // The adapter row likes through the Backend just as ViewFeed does, and it bookmarks under
        // fm's id.
        item.findViewById(R.id.iLove).performClick();
        assertEquals("4 likes", ((TextView) item.findViewById(R.id.tLove)).getText().toString());
        waitFor(() -> voters(ELECTION).contains(me));
        item.findViewById(R.id.iBookmark).performClick();
        assertTrue(new DBbookmark(context).cekData(fm.getId()));
    }

    /** Opens the entry as a user does: from the feed list. */
    private ViewFeed open(String title) throws Exception {
        // Builds the row for the title from the adapter and clicks it. next() launches whatever
        // was started, and the cast fails if it is not ViewFeed.
        MainActivity main = launch(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listFeed);
        waitFor(() -> titles(list).contains(title));
        list.getAdapter().getView(titles(list).indexOf(title), null, list).performClick();
        return (ViewFeed) next(main);
    }

    private static void confirm(ViewFeed view, MenuItem delete) {
        // Choosing the item opens a confirmation dialog, and the positive button of the newest
        // dialog is pressed. Each call gets its own dialog, so the retry does not reuse the first
        // one.
        view.onOptionsItemSelected(delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The entry as the stand-in holds it, or null. */
    private JsonObject entry(String title) throws Exception {
        // A title not on the Backend gives null, which the delete test relies on.
        String all = FeedTest.get(backend, "/api/v1/entry/get");
        for (JsonElement e : JsonParser.parseString(all).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("items"))
            if (e.getAsJsonObject().get("title").getAsString().equals(title))
                return e.getAsJsonObject();
        return null;
    }

    private String voters(String title) throws Exception {
        // Returns the votersup array as JSON text; callers test it with contains.
        return entry(title).getAsJsonObject("vote").get("votersup").toString();
    }
}
