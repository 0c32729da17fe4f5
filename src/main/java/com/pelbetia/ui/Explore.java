/*
 * Shows a two-page tab pager with topic and publisher pages, and a toolbar whose search action
 * appears only on the publisher page. Each page change stores the chosen tab through
 * Variable.setTabState and calls invalidateOptionsMenu. That makes onCreateOptionsMenu run again,
 * read the stored state, and either hide the search item or attach its SearchView to the publisher
 * fragment. onDestroy writes the state back to "topik" so it agrees with page 0, where the pager
 * opens.
 */
package com.pelbetia.ui;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.pelbetia.R;
import com.pelbetia.ui.fragment.ExplorePublisher;
import com.pelbetia.ui.fragment.ExploreTopic;
import com.pelbetia.utils.CacheFragmentStatePagerAdapter;
import com.pelbetia.utils.Variable;

public class Explore extends AppCompatActivity {

    private Toolbar toolbar;
    private Context context;

    private PagerSlidingTabStrip tabs;
    private NavigationAdapter mPagerAdapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);

        // The page listener and the menu code share this application context to read and write the
        // tab state.
        context = getApplicationContext();

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.white);
        pager = (ViewPager) findViewById(R.id.vPager);
        mPagerAdapter = new NavigationAdapter(getSupportFragmentManager());
        pager.setAdapter(mPagerAdapter);
        // The strip takes its tab titles from the pager's adapter, so setAdapter has to run first.
        tabs.setViewPager(pager);
        tabs.setTextColor(Color.parseColor("#000000"));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Explore");

        // The listener is set on the strip, not the pager, because the strip is itself the pager's
        // listener and forwards these events.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the TOPIC page. With two pages any other position is PUBLISHER.
                // invalidateOptionsMenu makes onCreateOptionsMenu rebuild the menu for the new
                // state.
                if(position == 0){
                    Variable.setTabState(context,"topik");
                    invalidateOptionsMenu();
                }
                else{
                    Variable.setTabState(context,"publisher");
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Looks up the fragment instance the caching adapter holds for the page now shown.
     */
    private Fragment getCurrentFragment(){
        return mPagerAdapter.getItemAt(pager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_explore, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // Hidden by default, so the topic page shows no search action.
        item.setVisible(false);

        // This literal must match the string written in onPageSelected, or the search action never
        // appears.
        if(Variable.getTabState(context).equals("publisher")){
            item.setVisible(true);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());

            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchableInfo);

            // If the current fragment is null or not an ExplorePublisher, the call or cast throws.
            // The exception is only printed, so the menu is still created but the SearchView gets
            // no query listener.
            try {
                ExplorePublisher exp = (ExplorePublisher) getCurrentFragment();
                exp.initializeSearch(searchView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Resets the stored state to the topic page, because the next created activity starts on
        // page 0 with search hidden.
        Variable.setTabState(context,"topik");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just closes this activity and returns true.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * TITLES, the createItem cases and LENGTH all describe the same two pages in the same order.
     * createItem returns null for any other position, and getCount keeps the pager to positions 0
     * and 1.
     */
    private static class NavigationAdapter extends CacheFragmentStatePagerAdapter {
        private static final String[] TITLES = new String[] { "TOPIC" , "PUBLISHER" };
        public static final int LENGTH = 2;

        public NavigationAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Fragment createItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    f = new ExploreTopic();
                    break;
                case 1:
                    f = new ExplorePublisher();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return NavigationAdapter.LENGTH;
        }

        @Override
        public CharSequence getPageTitle(int position) {
                return TITLES[position];
        }
    }

}
