/*
 * Shows priority feed entries in a list that fetches further pages when scrolled to its end. One
 * adapter is made over arrayList in onCreateView. Every response is written into that same list
 * and announced with notifyDataSetChanged. Requests go through SquareService and return as local
 * broadcasts: "load-feeds" for the first page and "load-more-feeds" for later ones. The receiver
 * registered between onResume and onPause handles them, and page, hasNext and isLoading tie the
 * scroll listener to it. Entries are parsed with Feed.parseFeed.
 */
package com.pelbetia.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.adapter.AdapterFeed;
import com.pelbetia.model.FeedModel;
import com.pelbetia.services.SquareService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedHeadline extends Fragment {
    ImageView iLogo;
    int currentFirstVisibleItem, currentVisibleItemCount;
    Context context;
    ListView listView;
    AdapterFeed adapterFeed;
    View errorFrame, loadContent;
    SwipeRefreshLayout refreshLayout;
    ArrayList<FeedModel> arrayList = new ArrayList<FeedModel>();
    /**
     * isFromRefresh skips the overlay for swipe loads; isLoading blocks overlapping requests until
     * the receiver clears it.
     */
    boolean isFromRefresh, isLoading = false;
    /**
     * Next page for loadMore: set to 1 then incremented to 2 when a first page arrives.
     */
    int page = 1;
    boolean hasNext = false;

    public FeedHeadline() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity().getApplicationContext();
        View root = inflater.inflate(R.layout.fragment_feed, container, false);
        listView = (ListView) root.findViewById(R.id.listFeed);
        // The adapter is made once over arrayList. Later loads clear and refill that same list
        // object instead of replacing it, so the adapter keeps seeing the data.
        adapterFeed = new AdapterFeed(getActivity(), arrayList);
        listView.setAdapter(adapterFeed);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
                // Same end-of-list test as Feed, e.g. first 15, visible 5 and total 20 triggers a
                // load. Here there is no search state to check.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && hasNext && !isLoading)
                    loadMore();
            }
        });
        errorFrame = root.findViewById(R.id.frameError);
        errorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorFrame.setVisibility(View.GONE);
                isFromRefresh = false;
                loadFeed();
            }
        });
        loadContent = root.findViewById(R.id.loadContent);
        iLogo = (ImageView) root.findViewById(R.id.iLogo);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isFromRefresh = true;
                loadFeed();
            }
        });

        loadFeed();
        return root;
    }


    private void showload() {
        loadContent.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        iLogo.startAnimation(anim);

    }

    private void hideload() {
        iLogo.clearAnimation();
        loadContent.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);

    }
    //load feed
    private void loadFeed() {
        // There is no cache here, so any non-swipe load shows the overlay.
        if (!isFromRefresh)
            showload();
        isLoading = true;
        SquareService.getResult(context, "https://api.newsfeed.example/api/v1/entry/get?priority=true", "load-feeds", "FEED");
    }
    //load feed more
    private void loadMore(){
        isLoading = true;
        // The priority filter is sent on every page request, matching the first-page query.
        SquareService.getResult(context, "https://api.newsfeed.example/api/v1/entry/get?priority=true&page=" + String.valueOf(page), "load-more-feeds", "FEED");
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("message");
            Log.d("Got message", data);
            // A successful first page sets page to 1 and the increment below makes it 2. A
            // successful later page moves it on by one, and an error leaves it unchanged.
            if (!data.startsWith("error") && intent.getAction().equals("load-more-feeds")) {
                setDataFeedsMore(data);
            } else if (!data.startsWith("error")) {
                setDataFeeds(data);
                page = 1;
            } else {
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                errorFrame.setVisibility(View.VISIBLE);
            }
            hideload();
            isLoading = false;
            if (!data.startsWith("error"))
                page ++;
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("load-feeds");
        filter.addAction("load-more-feeds");
        // Delivery happens only while resumed, and the first page is requested again on each
        // resume.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, filter);
        loadFeed();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    //parsing feed
    private void setDataFeeds(String data) {
        // The list is cleared before parsing, so a parse error leaves only the entries read before
        // it, together with the error frame.
        arrayList.clear();
        try {
            JSONObject response = new JSONObject(data);
            JSONObject metaOBJ = response.getJSONObject("data");
            hasNext = metaOBJ.optBoolean("has_next");
            JSONArray items = metaOBJ.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                arrayList.add(Feed.parseFeed(context, items.getJSONObject(i)));
            }
            // Needed because the adapter wraps arrayList itself and is not rebuilt.
            adapterFeed.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            adapterFeed.notifyDataSetChanged();
            errorFrame.setVisibility(View.VISIBLE);
        }
    }

    //parsing feed untuk load more
    private void setDataFeedsMore(String data){

        try {
            JSONObject response = new JSONObject(data);
            JSONObject metaOBJ = response.getJSONObject("data");
            hasNext = metaOBJ.optBoolean("has_next");
            JSONArray items = metaOBJ.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                arrayList.add(Feed.parseFeed(context, items.getJSONObject(i)));
            }
            adapterFeed.notifyDataSetChanged();
        }catch (JSONException e){
            e.printStackTrace();
            // the page is asked for again on the next scroll
            Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
            // Cancels the receiver's later page++, so the failed page number is kept.
            page --;
        }

    }

}
