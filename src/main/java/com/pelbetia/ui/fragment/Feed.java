/*
 * Shows feed entries filtered by the topics and publishers the user follows, plus a paged strip of
 * the most-voted entries above the list. At view creation it joins the followed topic names and
 * publisher ids into comma lists and requests the vote list. Each onResume registers two local
 * broadcast receivers and requests the first feed page. SquareService results return as broadcasts
 * whose action, "load-feeds" or "load-more-feeds", tells a fresh first page from an appended later
 * page. Cached responses from DataFeed are shown while a request is out. The fields page, hasNext,
 * isLoading and isSearch are shared by the scroll listener, the receiver and the search listener,
 * and together they decide when the next page is fetched.
 */
package com.pelbetia.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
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

import com.google.gson.Gson;
import com.pelbetia.R;
import com.pelbetia.adapter.AdapterFeed;
import com.pelbetia.model.FeedModel;
import com.pelbetia.services.SquareService;
import com.pelbetia.ui.MainActivity;
import com.pelbetia.utils.DataFeed;
import com.pelbetia.utils.Variable;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed extends Fragment {
    ImageView iLogo;
    int currentFirstVisibleItem, currentVisibleItemCount;
    Context context;
    ListView listView;
    AdapterFeed adapterFeed;
    View errorFrame, loadContent;
    SwipeRefreshLayout refreshLayout;
    private CircleIndicator indicator;
    /**
     * Comma-joined names of followed topics, rebuilt by loadCategory; it is empty when none are
     * followed and is then sent as an empty query value.
     */
    private String category="";
    /**
     * Comma-joined ids of followed publishers, rebuilt by loadPublisher and put into every feed
     * request URL.
     */
    private String publisher="";

    private String[] image = {"https://ae01.alicdn.com/kf/HTB1EknJLVXXXXajXXXXq6xXFXXXt/Led-canvas-print-stretched-Canvas-Unframed-Wall-art-beautiful-font-b-city-b-font-font-b.jpg",
            "https://impressivemagazine.com/wp-content/uploads/2013/07/new-york-city.jpg",
            "https://fly365.com.au/holiday-images/melbourne-city-tour-g1.jpg",
            "https://showmeseattle.com/wp-content/uploads/2015/12/City-Tour-Fishermans-Terminal.jpg",
            "https://www.pressandjournaltravel.co.uk/wp-content/uploads/sites/14/2016/02/DH-Berlin-City-Break.jpg"};

    ArrayList<FeedModel> arrayList = new ArrayList<FeedModel>();
    /**
     * isFromRefresh marks a swipe-triggered load, which keeps its own spinner and so skips the
     * overlay. isLoading is set before each request and cleared by the receiver, which blocks
     * overlapping loadMore calls. isSearch is true while a non-empty query filters the list, and
     * it stops paging.
     */
    boolean isFromRefresh, isLoading, isSearch = false;
    /**
     * The next page number loadMore asks for. After a first page arrives the receiver sets it to 1
     * and then increments it, so the first scroll-triggered request asks for page=2.
     */
    int page = 1;
    /**
     * Copied from the has_next flag of the last parsed response; a missing flag reads as false and
     * ends paging.
     */
    boolean hasNext = false;


    private ViewPager vTop;

    public Feed() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is used for preferences, service calls and receiver
        // registration.
        this.context = getActivity().getApplicationContext();
        View root = inflater.inflate(R.layout.fragment_feed, container, false);
        listView = (ListView) root.findViewById(R.id.listFeed);
        errorFrame = root.findViewById(R.id.frameError);
        errorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFromRefresh is cleared so that, with no cached feed, loadFeed shows the
                // blinking overlay.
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

        // This must come after listView is found, because initComponent attaches the scroll
        // listener to it.
        initComponent(root);


        // Both filter strings are built here, before onResume calls loadFeed, which puts them into
        // the request URL.
        loadCategory();
        loadPublisher();
        loadVoteFeed();


        return root;
    }

    private void initComponent(View view) {
        vTop = (ViewPager) view.findViewById(R.id.pagerTop);
        indicator = (CircleIndicator)view.findViewById(R.id.indicator);
        // Each page gets a parallax shift applied to its view with id iContent.
        vTop.setPageTransformer(false, new ParallaxPagerTransformer(R.id.iContent));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
                // End-of-list test: with first visible 15, 5 visible and 20 total, 15+5 >= 20
                // triggers a load, but only while the server reports more pages, no request is out
                // and no search filter is active.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && hasNext && !isLoading && !isSearch)
                    loadMore();
            }
        });
    }

    private void openFeedAll(){
        ((MainActivity)getActivity()).fragmentFeedHeadline();
    }

    //load data category yang sudah di follow
    private void loadCategory(){
        // Reset so that a repeated call does not append to the previous result.
        category = "";
        for(int i = 0; i < Variable.topic.length; i++){
            boolean isSelected = Variable.getFollow(context, Variable.topic[i]);
            if(isSelected){
                // A comma goes only between entries: following the first and third topics gives
                // "first,third".
                if (category.length() == 0)
                    category = category + Variable.topic[i];
                else
                    category = category + "," + Variable.topic[i];
            }
        }
        Log.d("category", category);
    }

    //load data publisher yang sudah di follow
    private void loadPublisher(){
        // Reset so that a repeated call does not append old ids.
        publisher = "";
        String data = Variable.getDataPublisher(context);
        try {
            // Expects {"data":{"items":[...]}}. A parse error is caught below and leaves publisher
            // holding only the ids added before the failing item.
            JSONArray items = new JSONObject(data).getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.getJSONObject(i);
                String idPub = object.optString("id");
                String publisherName = object.optString("first_name");
                String publisherNameUsername = object.optString("username");
                String imgPub = object.optString("imgpath");
                imgPub = imgPub.length() <= 0 ? object.optString("imgurl") : "https://api.newsfeed.example/" + imgPub;

                //get follow or unfollow
                boolean isFollow = Variable.getFollowPublisher(context, idPub);
                // Joined the same way as the topics, e.g. ids 4 and 9 give "4,9".
                if(isFollow){
                    if (publisher.length() == 0)
                        publisher = publisher + idPub;
                    else
                        publisher = publisher + "," + idPub;
                }


            }
            Log.d("category", publisher);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //load vote feed / untuk top headline
    private void loadVoteFeed() {
        // A cached top list is shown at once. The fresh request's result comes back under the
        // action messageFeed is registered for and replaces it.
        if (DataFeed.getTopFeed(context).length() > 0)
            setFeedVote(DataFeed.getTopFeed(context));
        SquareService.getResult(context, "https://api.newsfeed.example/api/v1/entry/get?type=textnimage&vote=desc", "get-vote", "GETVOTE");
    }


    /**
     * Shows the loading overlay with the logo fading from opaque to clear over 500 ms and back,
     * repeating until hideload clears it.
     */
    private void showload() {
        loadContent.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        iLogo.startAnimation(anim);

    }

    /**
     * Also stops the swipe spinner, so this single call ends either kind of load.
     */
    private void hideload() {
        iLogo.clearAnimation();
        loadContent.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    //load feed
    private void loadFeed() {
        // With no cached feed, the overlay is shown unless the swipe spinner is already visible.
        // Otherwise the cached list is displayed and later replaced when the response arrives.
        if (DataFeed.getFeed(context).equals("")) {
            if (!isFromRefresh)
                showload();
        } else
            setDataFeeds(DataFeed.getFeed(context));
        // Set before the request so that the scroll listener cannot start loadMore while the first
        // page is pending.
        isLoading = true;
        SquareService.getResult(context, "https://api.newsfeed.example/api/v1/entry/get?category=" + category + "&publisher=" + publisher, "load-feeds", "FEED");
    }

    //load feed via pagging
    private void loadMore(){
        isLoading = true;
        SquareService.getResult(context, "https://api.newsfeed.example/api/v1/entry/get?page=" + String.valueOf(page) + "&category=" + category + "&publisher=" + publisher, "load-more-feeds", "FEED");
    }

    /**
     * Any message starting with "error" counts as a failure for both actions. On success page ends
     * one higher: after a first page 1 becomes 2, and after page 2 is appended it becomes 3.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("message");
            Log.d("Got message", data);
            if (!data.startsWith("error") && intent.getAction().equals("load-more-feeds")) {
                setDataFeedsMore(data);
            } else if (!data.startsWith("error")) {
                // Only first pages are cached; appended pages are not.
                DataFeed.setFeed(context, data);
                setDataFeeds(data);
                page = 1;
            } else {
                // The error frame stays up until tapped, and the tap retries loadFeed.
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                errorFrame.setVisibility(View.VISIBLE);
            }
            // Runs in every branch, so the overlay and spinner always stop once a message arrives.
            hideload();
            isLoading = false;
            if (!data.startsWith("error"))
                page ++;
        }
    };

    /**
     * Caches a successful vote response and rebuilds the top pager from it; on error it only shows
     * the message.
     */
    BroadcastReceiver messageFeed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("message");
            Log.d("Got message", data);
            if (!data.startsWith("error")) {
                DataFeed.setTopFeed(context, data);
                setFeedVote(data);
            } else
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Receivers are active only between onResume and onPause, so results that arrive while
        // paused are not delivered here. loadFeed runs after registration.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageFeed, new IntentFilter("get-vote"));
        IntentFilter filter = new IntentFilter("load-feeds");
        filter.addAction("load-more-feeds");
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, filter);
        // Every return to this screen reloads the first page.
        loadFeed();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageFeed);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    //parsing feed vote
    private void setFeedVote(String data){
        ArrayList<FeedModel> arrayPub = new ArrayList<FeedModel>();
        arrayPub.clear();

        try {

            JSONObject response = new JSONObject(data);
            JSONObject metaOBJ = response.getJSONObject("data");
            JSONArray items = metaOBJ.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemsOBJ = items.getJSONObject(i);
                FeedModel fm = new FeedModel();
                String imgUrl = itemsOBJ.optString("imgpath");
                // An empty imgpath means imgurl is used as given; otherwise imgpath is appended to
                // the server upload prefix.
                imgUrl = imgUrl.length() <= 0 ? itemsOBJ.optString("imgurl") : "https://api.newsfeed.example/upload" + itemsOBJ.optString("imgpath");
                fm.setType(itemsOBJ.optString("type"));
                fm.setJudul(itemsOBJ.optString("title"));
                fm.setContent(itemsOBJ.optString("body"));
                fm.setImage(imgUrl);
                fm.setTime(itemsOBJ.optString("created_at"));
                fm.setTag(itemsOBJ.optString("tags"));
                fm.setId(itemsOBJ.optString("id"));
                fm.setIdPublisher(itemsOBJ.optString("sender_id"));

                // getJSONObject throws when "vote" or "created_by" is missing. That aborts the
                // whole parse, so the stored data and count stay as they were and the pager is
                // rebuilt with the old count.
                JSONObject voteOBJ = itemsOBJ.getJSONObject("vote");
                String statusVote = voteOBJ.optString("vote");

                fm.setVote(statusVote);



                JSONObject publisherOBJ = itemsOBJ.getJSONObject("created_by");
                fm.setCreateby(publisherOBJ.optString("first_name") + " " + publisherOBJ.optString("last_name"));

                String imgPub = publisherOBJ.optString("imgpath");
                imgPub = imgPub.length() <= 0 ? publisherOBJ.optString("imgurl") : "https://api.newsfeed.example/upload" + publisherOBJ.optString("imgpath");
                fm.setImgPublisher(imgPub);

                arrayPub.add(fm);
            }

            // The parsed list is stored as JSON through Variable; the pager pages themselves
            // receive only their position.
            Gson gson = new Gson();

            String dataJson = gson.toJson(arrayPub);
            Variable.setFeedVoteData(context, dataJson);

            Log.w("datajson",dataJson);







            //Top Headline
            if(arrayPub.size()>5){
                Variable.setVoteCount(context,5);
            }else {
                Variable.setVoteCount(context,arrayPub.size());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A new adapter is made on each call, and getCount reads the stored count every time it is
        // asked.
        vTop.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ChildTop.newInstance(String.valueOf(position));
            }

            @Override
            public int getCount() {
                return Variable.getVoteCount(getActivity().getApplicationContext());
            }
        });
        // Rebinds the indicator dots to the new adapter.
        indicator.setViewPager(vTop);
    }

    //parsing feed
    private void setDataFeeds(String data) {
        // Cleared first, so a response replaces the list. On a parse error the entries added
        // before it are still shown, because the adapter is set in both paths.
        arrayList.clear();
        try {
            JSONObject response = new JSONObject(data);
            JSONObject metaOBJ = response.getJSONObject("data");
            hasNext = metaOBJ.optBoolean("has_next");
            JSONArray items = metaOBJ.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                arrayList.add(parseFeed(context, items.getJSONObject(i)));
            }

                // Builds a new adapter over arrayList, which setDataFeedsMore later appends to and
                // notifies.
                setupAdapter(arrayList);


        } catch (JSONException e) {
            e.printStackTrace();
            setupAdapter(arrayList);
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
                arrayList.add(parseFeed(context, items.getJSONObject(i)));
            }
            // While searching, the list shows a filtered copy, so the appended items appear only
            // when the query changes or search closes.
            if (!isSearch)
                adapterFeed.notifyDataSetChanged();
        }catch (JSONException e){
            e.printStackTrace();
            // the page is asked for again on the next scroll
            Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
            // Cancels the page++ the receiver runs after any non-error message, so the page number
            // stays the same.
            page --;
        }

    }

    //parsing satu feed
    public static FeedModel parseFeed(Context context, JSONObject itemsOBJ) throws JSONException {
        FeedModel fm = new FeedModel();
        String imgUrl = itemsOBJ.optString("imgpath");
        // Same image rule as the top list: an empty imgpath falls back to imgurl, otherwise the
        // upload prefix is added.
        imgUrl = imgUrl.length() <= 0 ? itemsOBJ.optString("imgurl") : "https://api.newsfeed.example/upload" + itemsOBJ.optString("imgpath");
        fm.setType(itemsOBJ.optString("type"));
        fm.setJudul(itemsOBJ.optString("title"));
        fm.setContent(itemsOBJ.optString("body"));
        fm.setImage(imgUrl);
        fm.setTime(itemsOBJ.optString("created_at"));
        fm.setTag(itemsOBJ.optString("tags"));
        fm.setId(itemsOBJ.optString("id"));
        fm.setIdPublisher(itemsOBJ.optString("sender_id"));

        JSONObject voteOBJ = itemsOBJ.getJSONObject("vote");
        String statusVote = voteOBJ.optString("vote");
        String voters = voteOBJ.optString("votersup");//untuk menampilkan vote bintang
        Log.d("voters", voters);

        JSONObject publisherOBJ = itemsOBJ.getJSONObject("created_by");
        fm.setCreateby(publisherOBJ.optString("first_name") + " " + publisherOBJ.optString("last_name"));

        String imgPub = publisherOBJ.optString("imgpath");
        imgPub = imgPub.length() <= 0 ? publisherOBJ.optString("imgurl") : "https://api.newsfeed.example/upload" + publisherOBJ.optString("imgpath");
        fm.setImgPublisher(imgPub);

        // optJSONArray yields null when "votersup" is absent or not an array; the loop condition
        // then skips it.
        JSONArray votersUp = voteOBJ.optJSONArray("votersup");
        for (int i = 0; votersUp != null && i < votersUp.length(); i++) {
            if (votersUp.optString(i).equals(Variable.getIdUser(context)))
                fm.setVote(true);
        }

        fm.setVote(statusVote);
        return fm;
    }

    //search view
    @SuppressLint("NewApi")
    public void initializeSearch(final SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ArrayList<FeedModel> arrayPub = new ArrayList<FeedModel>();
                arrayPub.clear();
                isSearch = query.length() > 0;
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).getJudul().toLowerCase().contains(query.toLowerCase()))
                        arrayPub.add(arrayList.get(i));
                }

                setupAdapter(isSearch ? arrayPub : arrayList);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters the list at once, the same as a submit.
                return onQueryTextSubmit(newText);
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    searchView.setQueryHint(getResources().getString(R.string.search_hint));
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Shows the full list again. Returning false leaves SearchView's default close
                // behaviour in place.
                setupAdapter(arrayList);
                return false;
            }
        });

    }


    /**
     * Replaces the list view's adapter with a new one over listdata. adapterFeed then points at
     * it, and that is the adapter setDataFeedsMore notifies.
     */
    private void setupAdapter(ArrayList<FeedModel> listdata) {

        adapterFeed = new AdapterFeed(getActivity(), listdata);
        adapterFeed.notifyDataSetChanged();
        listView.setAdapter(adapterFeed);

    }

}
