/*
 * Launches MainActivity with the package's launcher intent and checks where it routes: to intro on
 * a fresh install, to Login when installed but logged out, and otherwise it stays open showing
 * Feed. The tests also check that the menu items either swap fragments in R.id.container or start
 * their screens, and how the intro pager's dots and next button behave.
 */
package com.pelbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelbetia.ui.CreateAgenda;
import com.pelbetia.ui.CreatePost;
import com.pelbetia.ui.Explore;
import com.pelbetia.ui.Login;
import com.pelbetia.ui.MainActivity;
import com.pelbetia.ui.Profile;
import com.pelbetia.ui.fragment.Feed;
import com.pelbetia.ui.fragment.FeedHeadline;
import com.pelbetia.ui.fragment.Schedule;
import com.pelbetia.ui.intro;
import com.pelbetia.utils.Variable;

import org.junit.Test;

/** Start routing, the main menu and the intro. */
public class StartTest extends AppCase {

    /** The activity the manifest's LAUNCHER entry opens. */
    private Activity start() {
        // The intent comes from the package manager, so the test uses whatever the manifest
        // declares as the launcher entry.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch(MainActivity.class, launcher);
    }

    private static String startedClass(Activity from) {
        // getNextStartedActivity takes the started intent off the queue, so each call reads a
        // different intent.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherRoutesFreshInstallToIntroLoggedOutToLoginElseFeed() {
        Activity main = start();
        assertEquals(intro.class.getName(), startedClass(main));
        assertTrue(main.isFinishing());

        // With installed set and no login, MainActivity sends the user to Login and finishes.
        Variable.setInstalled(context, true);
        main = start();
        assertEquals(Login.class.getName(), startedClass(main));
        assertTrue(main.isFinishing());

        loggedIn("tess", "user");
        MainActivity feed = (MainActivity) start();
        assertFalse(feed.isFinishing());
        // Only once logged in does MainActivity stay open, with Feed in the container.
        assertTrue(feed.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Feed);
    }

    @Test
    public void everyMainMenuItemOpensItsScreen() {
        loggedIn("tess", "user");
        MainActivity main = (MainActivity) start();
        // The two arrays are matched by index: each item must leave the listed fragment class in
        // R.id.container.
        int[] swaps = {R.id.action_headline, R.id.action_agenda, R.id.action_feed};
        Class<?>[] fragments = {FeedHeadline.class, Schedule.class, Feed.class};
        for (int i = 0; i < swaps.length; i++) {
            shadowOf(main).clickMenuItem(swaps[i]);
            idle();
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
        int[] opens = {R.id.action_explore, R.id.action_profile, R.id.action_post, R.id.action_post_agenda};
        Class<?>[] screens = {Explore.class, Profile.class, CreatePost.class, CreateAgenda.class};
        for (int i = 0; i < opens.length; i++) {
            shadowOf(main).clickMenuItem(opens[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The profile item also passes the user's own id as "idprofile".
            if (opens[i] == R.id.action_profile)
                assertEquals(Variable.getIdProfile(context), started.getStringExtra("idprofile"));
        }
    }

    @Test
    public void introHasThreeDottedPagesAndNextOnTheLastOpensMainAsInstalled() throws Exception {
        // A fresh install routes to intro, so the next started activity is the intro screen.
        intro in = (intro) next(start());
        ViewPager pager = (ViewPager) in.findViewById(R.id.vPager);
        ImageView[] dots = {(ImageView) in.findViewById(R.id.iSatu), (ImageView) in.findViewById(R.id.iDua),
                (ImageView) in.findViewById(R.id.iTiga)};
        View vNext = in.findViewById(R.id.vNext);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            idle();
            // Only the dot whose index equals the current page shows circle_grey; the other two
            // show circle_out_grey.
            for (int d = 0; d < 3; d++)
                assertEquals(d == page ? R.drawable.circle_grey : R.drawable.circle_out_grey,
                        shadowOf(dots[d].getDrawable()).getCreatedFromResId());
            // vNext is visible only on the last page, index 2.
            assertEquals(page == 2 ? View.VISIBLE : View.INVISIBLE, vNext.getVisibility());
        }
        dots[0].performClick();
        assertEquals(0, pager.getCurrentItem());
        // Clicking a dot moves the pager to that page, and vNext hides again when leaving the last
        // page.
        assertEquals(View.INVISIBLE, vNext.getVisibility());
        dots[2].performClick();
        // Reaching the last page does not mark the app installed; only bNext does.
        assertFalse(Variable.isInstalled(context));

        in.findViewById(R.id.bNext).performClick();
        assertTrue(Variable.isInstalled(context));
        assertTrue(in.isFinishing());
        // installed but not logged in: the main screen now sends the user on to Login
        assertEquals(Login.class.getName(), startedClass(next(in)));
    }
}
