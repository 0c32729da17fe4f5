/*
 * Lists one publisher's feed entries, one page at a time. Each onResume registers the receiver,
 * sets page back to 1 and requests that page. The scroll listener asks for the next page when the
 * last row comes into view, as long as hasNext is true and no request is pending. setDataFeeds
 * parses each "load-publisher-post" reply: page 1 replaces the rows, later pages append, and page
 * moves on by one. isLoading is set before every request and cleared only by the receiver.
 */
package com.pelbetia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.adapter.AdapterFeed;
import com.pelbetia.model.FeedModel;
import com.pelbetia.services.SquareService;
import com.pelbetia.ui.fragment.Feed;
import com.pelbetia.utils.UrlSquare;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherPost extends AppCompatActivity {
    private String idPublisher, name;
    private ListView listView;
    private AdapterFeed adapterFeed;
    private Context context;
    private ArrayList<FeedModel> arrayList = new ArrayList<FeedModel>();
    /**
     * hasNext starts false, so scrolling loads nothing until a reply says there is more. isLoading
     * stops repeated onScroll calls from sending duplicate requests.
     */
    private boolean hasNext, isLoading = false;
    /**
     * The next page to request. It goes up only when a reply's "data" object parses.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publisher_post);

        context = getApplicationContext();
        // Both values come from the launching intent; idPublisher goes into the query without URL
        // encoding.
        idPublisher = getIntent().getStringExtra("idPublisher");
        name = getIntent().getStringExtra("name");

        getSupportActionBar().setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listFeed);
        adapterFeed = new AdapterFeed(this, arrayList);
        listView.setAdapter(adapterFeed);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 10 rows with first visible 6 and 4 visible gives 6 + 4 ≥ 10, so the
                // next page loads if allowed. An empty list (0 + 0 ≥ 0) also qualifies but is
                // stopped by hasNext.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && hasNext && !isLoading)
                    loadFeed();
            }
        });
    }

    private void loadFeed(){
        isLoading = true;
        SquareService.getResult(context, UrlSquare.FEEDS + "?publisher=" + idPublisher + "&page=" + page, "load-publisher-post", "FEED");
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("message");
            Log.d("Got message", data);
            if (!data.startsWith("error")) {
                setDataFeeds(data);
            } else {
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
            }
            // Cleared after both success and error, so a failed page can be retried by scrolling
            // again.
            isLoading = false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("load-publisher-post"));
        // Every return to the screen reloads from page 1, and setDataFeeds then drops the old
        // rows.
        page = 1;
        loadFeed();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    //parsing feed
    private void setDataFeeds(String data) {
        // The clear is decided by the page value before the increment below, so only a page-1
        // reply replaces the rows.
        if (page == 1)
            arrayList.clear();
        try {
            JSONObject response = new JSONObject(data);
            JSONObject metaOBJ = response.getJSONObject("data");
            // optBoolean gives false when "has_next" is missing, which ends paging.
            hasNext = metaOBJ.optBoolean("has_next");
            // page goes up before "items" is read, so a reply with a bad items array still moves
            // to the next page.
            page ++;
            JSONArray items = metaOBJ.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                arrayList.add(Feed.parseFeed(context, items.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so a cleared page-1 list shows as empty.
        adapterFeed.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
