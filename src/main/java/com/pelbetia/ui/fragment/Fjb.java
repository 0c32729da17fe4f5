/*
 * Declares the fields of a list screen shaped like Feed: a list view and its adapter, a FeedModel
 * list, loading and error views, and paging state starting at page 1 with hasNext false. It
 * defines no methods, so nothing here creates views or requests data. It extends the framework
 * Fragment, while Feed and FeedHeadline extend the support-library one.
 */
package com.pelbetia.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelbetia.adapter.AdapterFeed;
import com.pelbetia.model.FeedModel;

import java.util.ArrayList;

public class Fjb extends Fragment {
    ImageView iLogo;
    int currentFirstVisibleItem, currentVisibleItemCount;
    Context context;
    ListView listView;
    AdapterFeed adapterFJB;
    View errorFrame, loadContent;
    SwipeRefreshLayout refreshLayout;
    private String[] image = {"https://ae01.alicdn.com/kf/HTB1EknJLVXXXXajXXXXq6xXFXXXt/Led-canvas-print-stretched-Canvas-Unframed-Wall-art-beautiful-font-b-city-b-font-font-b.jpg",
            "https://impressivemagazine.com/wp-content/uploads/2013/07/new-york-city.jpg",
            "https://fly365.com.au/holiday-images/melbourne-city-tour-g1.jpg",
            "https://showmeseattle.com/wp-content/uploads/2015/12/City-Tour-Fishermans-Terminal.jpg",
            "https://www.pressandjournaltravel.co.uk/wp-content/uploads/sites/14/2016/02/DH-Berlin-City-Break.jpg"};

    /**
     * Entries for the adapter, empty at start.
     */
    ArrayList<FeedModel> arrayList = new ArrayList<FeedModel>();
    boolean isFromRefresh, isLoading = false;
    /**
     * Paging starts at the first page and stops while hasNext is false.
     */
    int page = 1;
    boolean hasNext = false;


}
