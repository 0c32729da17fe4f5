/*
 * Exercises MainActivity's feed against the Backend that AppCase starts for each test: the top
 * pager, the list filtered by followed topics and publishers, pull to refresh, search, paging on
 * scroll, the error frame and headline mode. Most checks poll with waitFor, because SquareService
 * answers on another thread and posts to the main looper. settle adds a fixed pause where a test
 * must show that no further reply changes the list. The static helpers here are shared with
 * FeedItemTest.
 */
package com.pelbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbetia.services.SquareService;
import com.pelbetia.ui.MainActivity;
import com.pelbetia.ui.ViewFeed;
import com.pelbetia.utils.Variable;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The feed and the headlines. */
public class FeedTest extends AppCase {

    /**
     * The tests expect the Backend to start with this entry from Pers Kampus in the followed
     * topic.
     */
    static final String LAB = "Campus lab opens its 3D printers to all students";

    @Test
    public void topPagerShowsMostVotedEntryAndOpensIt() throws Exception {
        loggedIn("reader", "user");
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pagerTop);
        // The pager page exists only after the feed reply, so the test waits until its fragment
        // has a view.
        waitFor(() -> page(main, 0) != null);
        View top = page(main, 0).getView();
        assertEquals("Student election: candidates announced", ((TextView) top.findViewById(R.id.tTitle)).getText().toString());

        top.performClick();
        ViewFeed view = (ViewFeed) next(main);
        assertEquals("Student election: candidates announced", text(view, R.id.tJudul));
        assertEquals("3 likes", text(view, R.id.tLove));
        // The pager is expected to show five entries.
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void listHoldsFollowedTopicAndPublisherRefreshesAndSearches() throws Exception {
        loggedIn("reader", "user");
        // The publisher list is fetched straight from the Backend and stored, as Explore would
        // store it, so that userId can find the ids.
        String oprs = get(backend, "/api/v1/auth/user/get?role=opr");
        Variable.setDataPublisher(context, oprs);
        String pers = userId(oprs, "pers"), humas = userId(oprs, "humas");
        Variable.setFollowTopic(context, "iptek", true);
        Variable.setFollowPublisher(context, pers, true);
        backend.addEntry(humas, "text", "iptek", "Humas on robots", "b", "", false);
        backend.addEntry(pers, "text", "kesehatan", "Pers on sleep", "b", "", false);
        MainActivity main = launch(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listFeed);
        waitFor(() -> titles(list).size() > 0);
        // humas posts in the followed topic and pers posts in another topic, and neither shows.
        // Only entries matching both a followed topic and a followed publisher remain.
        assertEquals(Arrays.asList(LAB), titles(list));

        backend.addEntry(pers, "text", "iptek", "Pers on drones", "b", "", false);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> titles(list).size() == 2);
        // The refreshed list puts the new entry first.
        assertEquals(Arrays.asList("Pers on drones", LAB), titles(list));

        SearchView search = (SearchView) menu(main).findItem(R.id.action_search).getActionView();
        // The uppercase query still matches "Pers on drones", so the search ignores case.
        search.setQuery("DRONES", true);
        assertEquals(Arrays.asList("Pers on drones"), titles(list));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOnce() throws Exception {
        String me = loggedIn("reader", "user");
        // Five new entries plus the 8 the Backend starts with make 13, so the first page holds 10
        // and the next page 3.
        for (int i = 1; i <= 5; i++)
            backend.addEntry(me, "text", "iptek", "New " + i, "b", "", false);
        MainActivity main = launch(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listFeed);
        waitFor(() -> titles(list).size() == 10);

        // a search result stays past the next page's reply (laid out, then answered); clearing it shows the first page
        SearchView search = (SearchView) menu(main).findItem(R.id.action_search).getActionView();
        search.setQuery("new 3", false);
        settle();
        settle();
        assertEquals(Arrays.asList("New 3"), titles(list));
        // An empty query must bring back the whole first page of 10.
        search.setQuery("", false);
        settle();
        assertEquals(10, titles(list).size());

        // The first pass loads page two. The second pass must not append again, which the exact
        // three-title tail proves.
        scrollToEnd(list);
        waitFor(() -> titles(list).size() > 10);
        assertTrue(list.getFirstVisiblePosition() > 0);   // the next page is added where the list stands
        scrollToEnd(list);
        assertEquals(Arrays.asList("Green campus: tree planting day", "Startup bazaar in the main hall",
                "Library opens longer during exams"), titles(list).subList(10, titles(list).size()));
        // the appended items work as the first page's do
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Library opens longer during exams", ((TextView) last.findViewById(R.id.tJudul)).getText().toString());
        last.performClick();
        assertEquals("Library opens longer during exams", text(next(main), R.id.tJudul));
    }

    @Test
    public void unansweredFeedShowsErrorFrameAndTapLoadsAgain() throws Exception {
        loggedIn("reader", "user");
        // With port 1 nothing answers, so the error frame must appear. Once the URL is restored, a
        // tap on the frame reloads the 8 entries and hides the frame.
        System.setProperty(SquareService.BACKEND_PROPERTY, "http://127.0.0.1:1");
        MainActivity main = launch(MainActivity.class);
        View error = main.findViewById(R.id.frameError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        System.setProperty(SquareService.BACKEND_PROPERTY, backend.url());
        error.performClick();
        ListView list = (ListView) main.findViewById(R.id.listFeed);
        waitFor(() -> titles(list).size() == 8);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void headlinesListOnlyPriorityEntriesOnEveryPage() throws Exception {
        String me = loggedIn("reader", "user");
        List<String> expected = new ArrayList<>();
        // Headlines are expected newest first, Headline 10 down to 1. Then come two priority
        // entries the Backend starts with, 12 in all across two pages. No Ordinary entry may
        // appear on either page.
        for (int i = 10; i >= 1; i--)
            expected.add("Headline " + i);
        for (int i = 1; i <= 10; i++) {
            backend.addEntry(me, "text", "iptek", "Headline " + i, "An error in the timetable", "", true);
            backend.addEntry(me, "text", "iptek", "Ordinary " + i, "b", "", false);
        }
        expected.addAll(Arrays.asList("New semester starts on Monday", "Free health check at the campus clinic"));
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> titles((ListView) main.findViewById(R.id.listFeed)).size() == 10);
        // Switching to headlines fires a new request, and the list is read again after the menu
        // click.
        shadowOf(main).clickMenuItem(R.id.action_headline);
        idle();
        ListView list = (ListView) main.findViewById(R.id.listFeed);
        waitFor(() -> titles(list).size() >= 10);

        scrollToEnd(list);
        waitFor(() -> titles(list).size() >= 12);
        settle();
        assertEquals(expected, titles(list));
    }

    @Test
    public void headlinesMarkOnlyTheUsersOwnLikeAndShowABrokenReply() throws Exception {
        loggedIn("reader", "user");
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_headline);
        idle();
        ListView list = (ListView) main.findViewById(R.id.listFeed);
        waitFor(() -> titles(list).size() > 0);
        settle();

        // User id "1" is set and the first headline's voters are replaced with only "12", so an
        // unchecked like button shows the match is on the whole id.
        Variable.setIdUser(context, "1");
        JsonObject item = JsonParser.parseString(get(backend, "/api/v1/entry/get?priority=true")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("items").get(0).getAsJsonObject();
        JsonArray voters = new JsonArray();
        voters.add("12");
        item.getAsJsonObject("vote").add("votersup", voters);
        // The reply is broadcast directly under the load-feeds name, as SquareService would send
        // it, without any request.
        reply("load-feeds", "{\"data\":{\"items\":[" + item + "]}}");
        assertFalse(((ShineButton) list.getAdapter().getView(0, null, list).findViewById(R.id.iLove)).isChecked());

        // An item without vote or publisher fields makes the reply unusable, and the error frame
        // must show.
        reply("load-feeds", "{\"data\":{\"items\":[{\"id\":\"no vote, no sender\"}]}}");
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameError).getVisibility());
    }

    // ---------------------------------------------------------------- helpers (also used by FeedItemTest)

    private static Fragment page(MainActivity main, int position) {
        // The pager's pages live in the child fragment manager of the fragment in R.id.container,
        // tagged android:switcher:<pager id>:<position>. Null until the page has a view, so
        // waitFor can poll it.
        Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment page = feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerTop + ":" + position);
        return page == null || page.getView() == null ? null : page;
    }

    /** Lets replies still on their way arrive. */
    static void settle() throws InterruptedException {
        // There is no condition to wait on here, so a fixed 300 ms sleep gives replies in flight
        // time to post before the looper runs.
        Thread.sleep(300);
        idle();
    }

    /** Scrolls to the last item; a fling reports the end more than once before the next page comes. */
    static void scrollToEnd(ListView list) {
        for (int i = 0; i < 2; i++) {
            // Selecting the last item and then measuring and laying out at the list's current
            // exact size applies the selection without a real frame, so the scroll listener sees
            // the end.
            list.setSelection(list.getAdapter().getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The titles the list shows, in order. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet gives an empty result, so waitFor can poll before the first
        // reply.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            // Rows not VISIBLE are skipped, so only shown entries count.
            if (item.getVisibility() == View.VISIBLE)
                titles.add(((TextView) item.findViewById(R.id.tJudul)).getText().toString());
        }
        return titles;
    }

    /** The options menu as the action bar holds it. */
    static Menu menu(Activity activity) {
        // Running the looper first lets the menu be inflated. The Toolbar is found by a
        // depth-first search of the decor view, and the first one found is used.
        idle();
        return find(activity.getWindow().getDecorView()).getMenu();
    }

    private static Toolbar find(View view) {
        if (view instanceof Toolbar)
            return (Toolbar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = find(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    static String get(com.pelbetia.stubs.Backend backend, String path) throws Exception {
        // A plain GET against the Backend that reads the whole body as UTF-8, independent of the
        // app.
        return new String(new URL(backend.url() + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * An unknown username throws an AssertionError naming it.
     */
    private static String userId(String users, String username) {
        for (JsonElement u : JsonParser.parseString(users).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("items"))
            if (u.getAsJsonObject().get("username").getAsString().equals(username))
                return u.getAsJsonObject().get("id").getAsString();
        throw new AssertionError("no user " + username);
    }
}
