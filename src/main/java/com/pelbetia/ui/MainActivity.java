/*
 * Entry screen: it first sends the user to the intro and then to login, finishing itself each
 * time, before showing its layout. It then hosts one of three fragments, feed, headlines or
 * agenda, in the container, chosen from the options menu, and rebuilds the menu on each switch so
 * the search action is wired to the feed or agenda fragment or hidden. Other menu items open the
 * explore, profile, post and agenda-creation screens.
 */
package com.pelbetia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.pelbetia.R;
import com.pelbetia.ui.fragment.Feed;
import com.pelbetia.ui.fragment.FeedHeadline;
import com.pelbetia.ui.fragment.Schedule;
import com.pelbetia.utils.Variable;

public class MainActivity extends AppCompatActivity {
    private Context context;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        // finish and return stop the rest of onCreate, so no layout is set and no fragment is
        // made; the intro check runs before the login check.
        if (!Variable.isInstalled(context)) {
            startActivity(new Intent(this, intro.class));
            finish();
            return;
        }

        if (!Variable.isLogin(context)) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        // A fresh start shows the feed; after recreation the fragment manager has already restored
        // the container's fragment, so it is only looked up, keeping the field that the menu's
        // search wiring reads in step.
        if (savedInstanceState == null) {
            fragmentFeed();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    public void fragmentFeed() {
        showFragment(new Feed(), "Feed");
    }

    public void fragmentFeedHeadline() {
        showFragment(new FeedHeadline(), "Headlines");
    }

    public void fragmentSchedule() {
        showFragment(new Schedule(), "Agenda");
    }

    private void showFragment(Fragment f, String title) {
        fragment = f;
        // commitNow attaches the fragment at once instead of at a later point, and
        // invalidateOptionsMenu then has onCreateOptionsMenu run again for the fragment kept in
        // the field.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, f)
                .commitNow();
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Only Feed and Schedule get the search view; headlines and any other fragment hide the
        // search item.
        if (fragment instanceof Feed) {
            ((Feed) fragment).initializeSearch(searchView);
        } else if (fragment instanceof Schedule) {
            ((Schedule) fragment).initializeSearch(searchView);
        } else {
            searchItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_feed:
                fragmentFeed();
                return true;
            case R.id.action_headline:
                fragmentFeedHeadline();
                return true;
            case R.id.action_agenda:
                fragmentSchedule();
                return true;
            case R.id.action_explore:
                intent = new Intent(this, Explore.class);
                startActivity(intent);
                return true;
            case R.id.action_profile:
                intent = new Intent(this, Profile.class);
                intent.putExtra("idprofile", Variable.getIdProfile(context));
                startActivity(intent);
                return true;
            case R.id.action_post:
                intent = new Intent(this, CreatePost.class);
                startActivity(intent);
                return true;
            case R.id.action_post_agenda:
                intent = new Intent(this, CreateAgenda.class);
                startActivity(intent);
                return true;
        }
        // Items not handled above go to the default handling, which returns false unless the base
        // class knows them.
        return super.onOptionsItemSelected(item);
    }
}
