/*
 * Robolectric tests for the agenda fragment inside MainActivity, the agenda detail screen and the
 * full-screen image. Each test logs a user in with loggedIn, adds schedules to the backend, opens
 * the agenda from the menu and waits for the list adapter. names reads titles from fresh adapter
 * rows, while rows reads the views the ListView has laid out. click waits until iNext is enabled
 * again, so the month reply has been handled. The default time zone is set to Asia/Jakarta before
 * each test and put back after it.
 */
package com.pelbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.adapter.AdapterSch;
import com.pelbetia.database.DBAgenda;
import com.pelbetia.model.ScheduleModel;
import com.pelbetia.ui.FullscreenActivity;
import com.pelbetia.ui.MainActivity;
import com.pelbetia.utils.Variable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The agenda, ViewAgenda and the full-screen image. */
public class AgendaTest extends AppCase {

    /**
     * The JVM default zone, put back in restoreZone so later tests keep it.
     */
    private TimeZone saved;

    @Before
    public void jakarta() {
        // UrlSquare.SCHEDULE_FILTER assumes a UTC+7 device
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void monthNextAndBackLoadThatMonthAcrossTheYear() throws Exception {
        // Taken from the current date, so the two entries fall in this December and the January
        // after.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String id = loggedIn("reader", "user");
        // Dates are "dd-MM-yyyy HH:mm": the gala is on 15 December this year, the run on 15
        // January next year.
        backend.addSchedule(id, "Year-end gala", "", "15-12-" + year + " 05:00", "15-12-" + year + " 08:00", "Hall", "BEM", "0");
        backend.addSchedule(id, "New year run", "", "15-01-" + (year + 1) + " 05:00", "15-01-" + (year + 1) + " 08:00", "Lake", "BEM", "0");
        View agenda = openAgenda(launch(MainActivity.class));
        // Steps forward at most 11 times from the month shown first until December. Starting in
        // March takes 9 clicks; starting in December takes none.
        for (int i = 0; i < 11 && !text(agenda, R.id.tMonth).equals("December"); i++)
            click(agenda, R.id.iNext);
        assertEquals(String.valueOf(year), text(agenda, R.id.tYear));
        assertTrue(names(agenda).contains("Year-end gala"));

        // One more step crosses into January of the next year, and that month's list no longer
        // holds the December entry.
        click(agenda, R.id.iNext);
        assertEquals("January " + (year + 1), text(agenda, R.id.tMonth) + " " + text(agenda, R.id.tYear));
        assertTrue(names(agenda).contains("New year run"));
        assertFalse(names(agenda).contains("Year-end gala"));

        // Back returns to December of this year and loads it again.
        click(agenda, R.id.iBack);
        assertEquals("December " + year, text(agenda, R.id.tMonth) + " " + text(agenda, R.id.tYear));
        assertTrue(names(agenda).contains("Year-end gala"));
        assertFalse(names(agenda).contains("New year run"));
    }

    @Test
    public void pinnedAgendaFirstSearchAndOpen() throws Exception {
        String my = thisMonth();
        String id = loggedIn("reader", "user");
        // Alpha falls on the 14th and Beta on the 16th, so Alpha is listed before Beta until
        // something is pinned.
        backend.addSchedule(id, "Alpha talk", "", "14" + my + " 05:00", "14" + my + " 06:00", "Room A", "Pers", "0");
        String beta = backend.addSchedule(id, "Beta fair", "", "16" + my + " 05:00", "16" + my + " 06:00", "Field B", "BEM", "0");
        MainActivity main = launch(MainActivity.class);
        View agenda = openAgenda(main);
        List<String> names = names(agenda);
        assertTrue(names.indexOf("Alpha talk") < names.indexOf("Beta fair"));

        item(agenda, "Beta fair").findViewById(R.id.iPin).performClick();
        assertEquals("Agenda saved", toast());
        assertTrue(new DBAgenda(context).cekData(beta));   // stored, not only held by the screen
        // Moving forward and back reloads the month, so the pinned Beta is expected on top of the
        // reloaded list.
        click(agenda, R.id.iNext);
        click(agenda, R.id.iBack);   // the month loaded again
        assertEquals("Beta fair", names(agenda).get(0));

        // Lower-case "alph" still finds "Alpha talk", so the search is matched without regard to
        // case.
        search(main, "alph");
        assertEquals("[Alpha talk]", names(agenda).toString());
        // The row is built fresh by the adapter, so the click reaches the listener set in getView.
        item(agenda, "Alpha talk").performClick();
        Activity view = next(main);
        assertEquals("Alpha talk", text(view.getWindow().getDecorView(), R.id.tJudul));
        assertEquals("Room A", text(view.getWindow().getDecorView(), R.id.tPlace));
    }

    @Test
    public void upcomingPagerOpensAgendaAdminDeletesItAndItsImageGoesFullScreen() throws Exception {
        // An admin login, so the detail screen offers delete.
        loggedIn("boss", "admin");
        MainActivity main = launch(MainActivity.class);
        final ViewPager pager = (ViewPager) openAgenda(main).findViewById(R.id.pagerAgenda);
        // Cards appear only after the reply, so the test waits until there are at least two.
        waitFor(() -> pager.getChildCount() > 1);
        assertEquals("Orientation week", text(pager.getChildAt(0), R.id.tTitle));   // the seeded next two
        assertEquals("Student leadership talk", text(pager.getChildAt(1), R.id.tTitle));

        pager.getChildAt(0).performClick();
        Activity view = next(main);
        assertEquals("Main Hall", text(view.getWindow().getDecorView(), R.id.tPlace));
        assertTrue(menu(view).findItem(R.id.action_delete).isVisible());
        // Tapping the image opens FullscreenActivity, and the test waits until its image view has
        // a drawable.
        view.findViewById(R.id.iContent).performClick();
        final Activity full = next(view);
        assertTrue(full instanceof FullscreenActivity);
        waitFor(() -> ((ImageView) full.findViewById(R.id.iImage)).getDrawable() != null);

        // Picks delete from the menu and confirms through the dialog's positive button.
        shadowOf(view).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(view::isFinishing);
        assertEquals("Entry Deleted", toast());
        // Five schedules left on the backend shows the delete reached the server.
        assertEquals(5, backend.scheduleCount());

        Variable.setAdmin(context, false);   // as Login leaves a "user"
        pager.getChildAt(1).performClick();
        // The detail screen reads the admin flag when it opens, so delete is hidden for the second
        // card.
        assertFalse(menu(next(main)).findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void agendaRowTellsHowLongAgoANoonAgendaWasPosted() throws Exception {
        loggedIn("reader", "user");
        MainActivity main = launch(MainActivity.class);
        // A noon time from FeedItemTest's helper, in the current default zone.
        long posted = FeedItemTest.noonHourWithinADay(TimeZone.getDefault());
        SimpleDateFormat entryTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        entryTime.setTimeZone(TimeZone.getTimeZone("UTC"));   // as the server sends created_at
        ScheduleModel noon = new ScheduleModel();
        noon.setId("noon");
        noon.setName("Noon talk");
        noon.setStartTime("");
        noon.setEndTime("");
        noon.setImage("");
        noon.setTicket("0");
        // created_at is written in UTC with milliseconds and a "+0000" offset, in the layout the
        // adapter parses.
        noon.setTime(entryTime.format(new Date(posted)));
        // getView is called directly with a new ListView as parent; no layout or scrolling is
        // involved.
        View row = new AdapterSch(main, new ArrayList<>(Arrays.asList(noon))).getView(0, null, new ListView(main));
        // The expected text comes from the same DateUtils call at minute resolution, so the check
        // holds whatever the current time is.
        assertEquals(DateUtils.getRelativeTimeSpanString(posted, Calendar.getInstance().getTimeInMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString(), text(row, R.id.tWaktu));
    }

    @Test
    public void agendaReplyWithAnItemLackingItsCreatorLeavesNoStaleRows() throws Exception {
        String id = loggedIn("reader", "user");
        backend.addSchedule(id, "Alpha talk", "", "14" + thisMonth() + " 05:00", "14" + thisMonth() + " 06:00", "Room A", "Pers", "0");
        View agenda = openAgenda(launch(MainActivity.class));
        ListView list = (ListView) agenda.findViewById(R.id.listFeed);
        // Waits until the loaded list shows Alpha, so rows is not empty before the reply below.
        waitFor(() -> names(agenda).contains("Alpha talk"));
        assertFalse(rows(list).isEmpty());

        // Delivers a "load-schedule" reply whose only item has nothing but an id.
        reply("load-schedule", "{\"data\":{\"items\":[{\"id\":\"no creator\"}]}}");
        assertEquals("[]", rows(list).toString());   // the list was told that its items are gone
    }

    // ------------------------------------------------------------------ helpers

    /** "-MM-yyyy" of the month shown first, to follow a day of the month. */
    private static String thisMonth() {
        Calendar now = Calendar.getInstance();
        // Example: month index 2 gives "-03-" followed by the year; with "14" in front it forms
        // the day field "14-03-" and the year.
        return String.format("-%02d-%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
    }

    private View openAgenda(MainActivity main) throws Exception {
        // The menu click swaps the fragment, and idle runs the pending main-thread work so its
        // view exists.
        shadowOf(main).clickMenuItem(R.id.action_agenda);
        idle();
        final View agenda = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        waitFor(() -> ((ListView) agenda.findViewById(R.id.listFeed)).getAdapter() != null);
        return agenda;
    }

    private static void click(final View agenda, int id) throws Exception {
        agenda.findViewById(id).performClick();
        // iNext is disabled while the month reply is pending, so waiting for it covers the reload.
        waitFor(() -> agenda.findViewById(R.id.iNext).isEnabled());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> names(View agenda) {
        List<String> names = new ArrayList<>();
        ListView list = (ListView) agenda.findViewById(R.id.listFeed);
        // Builds every adapter row, not only the laid-out ones, and skips rows whose visibility is
        // not VISIBLE.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (item.getVisibility() == View.VISIBLE)
                names.add(text(item, R.id.tJudul));
        }
        return names;
    }

    /** The titles of the rows the list shows now. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only the ListView's current child views are read, which is what the list shows after a
        // change notice.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getVisibility() == View.VISIBLE)
                rows.add(text(list.getChildAt(i), R.id.tJudul));
        return rows;
    }

    private static View item(View agenda, String name) {
        ListView list = (ListView) agenda.findViewById(R.id.listFeed);
        // Builds a fresh row at the named entry's index among the visible names.
        return list.getAdapter().getView(names(agenda).indexOf(name), null, list);
    }

    private static Menu menu(Activity activity) {
        // The menu is read from the AppCompat action-bar Toolbar.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private static void search(Activity main, String query) {
        ((SearchView) menu(main).findItem(R.id.action_search).getActionView()).setQuery(query, true);
        idle();
    }
}
