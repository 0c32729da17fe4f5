package com.pelbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.services.SquareService;
import com.pelbetia.stubs.Backend;
import com.pelbetia.ui.FollowPublisher;
import com.pelbetia.ui.FollowTopic;
import com.pelbetia.ui.MainActivity;
import com.pelbetia.utils.Variable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Following topics and publishers, and their refusals. */
public class FollowTest extends AppCase {

    /**
     * Asks the adapter for a new row with no view to reuse, so each call reflects the adapter's
     * current data and filter rather than a row on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Each call inflates a new row, so two calls on one position act on the same item but never on
     * the same view.
     */
    private static void follow(ListView list, int position) {
        row(list, position).findViewById(R.id.iFollow).performClick();
    }

    /**
     * Trimmed texts of every adapter item in adapter order; an empty adapter gives an empty list.
     */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString().trim());
        return texts;
    }

    /**
     * Throws NullPointerException when nothing was started, so call it only after an action that
     * must start an activity.
     */
    private static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** FollowTopic as Login opens it, its welcome dialog dismissed. */
    private static FollowTopic followTopic() {
        FollowTopic screen = launch(FollowTopic.class);
        // Fails here if no dialog was shown on launch; the follow list is used only after it is
        // dismissed.
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        return screen;
    }

    private static FollowPublisher followPublisher() throws Exception {
        FollowPublisher screen = launch(FollowPublisher.class);
        ListView list = (ListView) screen.findViewById(R.id.listPublisher);
        // Loading is asynchronous, so this waits for either outcome; otherwise the server-down
        // test would wait for an adapter that never comes.
        waitFor(() -> list.getAdapter() != null || screen.findViewById(R.id.errorFrame).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Types into the SearchView of the screen's menu. */
    private static void search(FollowPublisher screen, String query) {
        // The search field is the action view of a toolbar menu item, not part of the content
        // layout.
        Toolbar bar = (Toolbar) screen.findViewById(R.id.action_bar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    @Test
    public void followingThreeTopicsThenDoneOpensFollowPublisher() {
        FollowTopic screen = followTopic();
        ListView list = (ListView) screen.findViewById(R.id.listTopic);
        for (int i = 0; i < 3; i++)
            follow(list, i);
        shadowOf(screen).clickMenuItem(R.id.done);
        assertEquals(FollowPublisher.class.getName(), startedClass(screen));
        // Following positions 0 to 2 must set these two topics and leave this one unset, so the
        // test depends on the topic list order.
        assertTrue(Variable.getFollow(context, "pendidikan") && Variable.getFollow(context, "senibudaya"));
        assertFalse(Variable.getFollow(context, "kesehatan"));
    }

    @Test
    public void publishersAreListedSearchedAndOneFollowedOpensTheFeed() throws Exception {
        Variable.setInstalled(context, true);
        FollowPublisher screen = followPublisher();
        ListView list = (ListView) screen.findViewById(R.id.listPublisher);
        // The expected order is the order the server lists them.
        assertEquals(List.of("Humas Pelbetia", "BEM Pelbetia", "Pers Kampus"), texts(list, R.id.tName));

        search(screen, "bem");
        assertEquals(List.of("BEM Pelbetia"), texts(list, R.id.tName));
        follow(list, 0);
        shadowOf(screen).clickMenuItem(R.id.done);
        assertTrue(Variable.isLogin(context));

        // The feed must show only entries of the followed publisher, two of them.
        MainActivity main = (MainActivity) next(screen);
        ListView feed = (ListView) main.findViewById(R.id.listFeed);
        // Texts are read only once the loading view is gone; earlier the list may be empty.
        waitFor(() -> main.findViewById(R.id.loadContent).getVisibility() == View.GONE);
        assertEquals(List.of("BEM Pelbetia", "BEM Pelbetia"), texts(feed, R.id.tPublisher));
    }

    @Test
    public void doneIsRefusedUntilThreeTopicsAndOnePublisherAreFollowed() throws Exception {
        FollowTopic topics = followTopic();
        ListView list = (ListView) topics.findViewById(R.id.listTopic);
        follow(list, 0);
        follow(list, 1);
        shadowOf(topics).clickMenuItem(R.id.done);
        assertEquals("Follow more category", toast());
        // A refused Done starts nothing.
        assertNull(shadowOf(topics).getNextStartedActivity());

        FollowPublisher publishers = followPublisher();
        shadowOf(publishers).clickMenuItem(R.id.done);
        assertEquals("Follow publisher first", toast());
        assertNull(shadowOf(publishers).getNextStartedActivity());
        // The login flag stays unset while Done is refused.
        assertFalse(Variable.isLogin(context));
    }

    @Test
    public void aPublisherFollowedInSearchResultsIsUnfollowedByASecondTap() throws Exception {
        FollowPublisher screen = followPublisher();
        ListView list = (ListView) screen.findViewById(R.id.listPublisher);
        search(screen, "bem");
        follow(list, 0);
        // The second tap unfollows, so none is followed and Done is refused.
        follow(list, 0);
        shadowOf(screen).clickMenuItem(R.id.done);
        assertEquals("Follow publisher first", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void publishersShowTheErrorFrameWhenTheServerIsDownAndRetryLoadsThem() throws Exception {
        // Stopped before launch, so the first load fails.
        backend.stop();
        FollowPublisher screen = followPublisher();
        View errorFrame = screen.findViewById(R.id.errorFrame);
        assertEquals(View.VISIBLE, errorFrame.getVisibility());

        backend = Backend.start();
        // The new server may listen on another address, so the property is set before the retry.
        System.setProperty(SquareService.BACKEND_PROPERTY, backend.url());
        screen.findViewById(R.id.bRetry).performClick();
        // Retry hides the error frame at once, before the load completes.
        assertEquals(View.GONE, errorFrame.getVisibility());
        ListView list = (ListView) screen.findViewById(R.id.listPublisher);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
    }
}
