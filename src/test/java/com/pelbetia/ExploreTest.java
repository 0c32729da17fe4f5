/*
 * Drives the Explore screen with a logged-in user. On the first tab, topic follows are toggled. On
 * the second tab, the publisher list loads from the Backend, a follow is recorded and the toolbar
 * search filters the rows. The helpers build each row straight from the adapter instead of reading
 * laid-out children, so rows off screen count too. publisherId maps a username back to an id
 * through the publisher JSON that Variable holds once the tab has received it.
 */
package com.pelbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.ui.Explore;
import com.pelbetia.utils.Variable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Explore, topics tab and publishers tab. */
public class ExploreTest extends AppCase {

    /**
     * Passing null as convertView makes the adapter bind a new view each time, so a click on it
     * runs the listener bound for that position without the row being on screen.
     */
    private static View item(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Goes by the adapter's current count, so after a search filter only the matching rows are
        // read.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) item(list, i).findViewById(R.id.tName)).getText().toString());
        return names;
    }

    /** The publisher's user id, from the list the tab received. */
    private String publisherId(String username) throws Exception {
        // Walks data.items of the stored reply; an unknown username throws an AssertionError
        // naming it, so the test fails there instead of carrying a null id further.
        JSONArray items = new JSONObject(Variable.getDataPublisher(context)).getJSONObject("data").getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getJSONObject("profile").getString("username").equals(username))
                return items.getJSONObject(i).getString("id");
        throw new AssertionError(username);
    }

    @Test
    public void topicsFollowAndUnfollow() {
        loggedIn("tess", "user");
        Explore explore = launch(Explore.class);
        ListView topics = (ListView) explore.findViewById(R.id.listTopic);
        // Row 1 is checked against Variable.topic[1], so the test relies on the rows showing
        // Variable.topic in that order.
        String topic = Variable.topic[1];
        assertFalse(Variable.getFollow(context, topic));

        // The count goes 0, then 1, then 0, so a second tap on the same row must undo the follow
        // instead of counting it again.
        item(topics, 1).findViewById(R.id.iFollow).performClick();
        assertTrue(Variable.getFollow(context, topic));
        assertEquals(1, Variable.getCountFollow(context));

        item(topics, 1).findViewById(R.id.iFollow).performClick();
        assertFalse(Variable.getFollow(context, topic));
        assertEquals(0, Variable.getCountFollow(context));
    }

    @Test
    public void publishersListFollowAndSearch() throws Exception {
        loggedIn("tess", "user");
        Explore explore = launch(Explore.class);
        ((ViewPager) explore.findViewById(R.id.vPager)).setCurrentItem(1);
        final ListView list = (ListView) explore.findViewById(R.id.listPublisher);
        // The publisher tab gets its adapter only after the backend reply arrives, so the test
        // waits for it before reading rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Humas Pelbetia", "BEM Pelbetia", "Pers Kampus"), names(list));

        // Row 1 is BEM Pelbetia in the order asserted above; only bem's id should become followed,
        // and humas stays unfollowed.
        item(list, 1).findViewById(R.id.iFollow).performClick();
        assertEquals(1, Variable.getCountPublisher(context));
        assertTrue(Variable.getFollowPublisher(context, publisherId("bem")));
        assertFalse(Variable.getFollowPublisher(context, publisherId("humas")));

        Toolbar toolbar = (Toolbar) explore.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The query is not submitted, so the list must filter as the text changes.
        search.setQuery("bem", false);
        assertEquals(List.of("BEM Pelbetia"), names(list));
    }
}
