/*
 * Lists publisher accounts fetched from the server and lets the user filter them by name. loadUser
 * hands SquareService a request tagged "load-user", and messageReceiver listens for local
 * broadcasts on that same action only while the fragment is resumed. A successful reply is parsed
 * by setData into PublisherModel entries, each marked with its stored follow state, and is also
 * cached through Variable. A reply starting with "error", or one that fails to parse, shows the
 * error frame, whose retry button repeats the request. initializeSearch is given a SearchView from
 * outside and swaps filtered lists into the ListView.
 */
package com.pelbetia.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.pelbetia.R;
import com.pelbetia.adapter.AdapterPublisherEx;
import com.pelbetia.model.PublisherModel;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.Variable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExplorePublisher extends Fragment{

    private ListView listPublisher;

    private AdapterPublisherEx adapterPublisher;

    /**
     * Full unfiltered list from the last load. Search results are built as separate lists, so this
     * one stays complete and can be restored when search closes.
     */
    private ArrayList<PublisherModel> arrayList = new ArrayList<>();

    private Context context;

    private int count;

    private String dataPublihser = "";

    /**
     * Error frame with its retry button; showError and hideError only toggle the frame's
     * visibility.
     */
    private Button bRetry;
    private View errorFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_publisher, container, false);

        context = getActivity().getApplicationContext();
        count = Variable.getCountPublisher(context);

        initComponent(view);

        loadUser();

        return view;
    }

    private void initComponent(View view){
        listPublisher = (ListView) view.findViewById(R.id.listPublisher);
        errorFrame = view.findViewById(R.id.errorFrame);
        bRetry = (Button) view.findViewById(R.id.bRetry);

        // Hides the error before retrying, so the frame reappears only if the new reply is again
        // an error or fails to parse.
        bRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideError();
                loadUser();
            }
        });
    }

    private void showError(){
        errorFrame.setVisibility(View.VISIBLE);
    }

    private void hideError(){
        errorFrame.setVisibility(View.GONE);
    }

    private void loadUser(){
        String url = "https://api.portal.example/api/v1/auth/user/get?role=opr";
        // Uses the same "load-user" string as the IntentFilter that onResume registers for
        // messageReceiver.
        SquareService.getResult(context, url, "load-user", "GET OPERATOR");
    }

    /**
     * Builds a fresh adapter over the given list on every call instead of updating the old one, so
     * the full list and any filtered list can each be shown just by passing them in.
     */
    public void setupAdapter(ArrayList<PublisherModel> arrayList) {
        adapterPublisher = new AdapterPublisherEx(getActivity(), arrayList);
        adapterPublisher.notifyDataSetChanged();
        listPublisher.setAdapter(adapterPublisher);
    }

    /**
     * Registration is tied to onResume and onPause, so broadcasts sent while the fragment is
     * paused are not handled.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("load-user"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);

            // Any message beginning with "error" counts as a failure. The list is then left as it
            // was and only the error frame is shown.
            if (!message.startsWith("error")) {
                setData(message);
                dataPublihser = message;
                Variable.setDataPublisher(context, message);
            }else {
                showError();
            }
        }
    };

    /**
     * Expects an object whose "data" object holds an "items" array. Each item has an "id" and a
     * "profile" object with first_name, username, imgpath and imgurl. The list is cleared first,
     * so a reload replaces entries instead of appending them.
     */
    private void setData(String string) {
        arrayList.clear();
        try {
            JSONObject jsonObject = new JSONObject(string);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONArray jsonArray = jsonData.getJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                JSONObject profile = item.getJSONObject("profile");

                String id = item.optString("id");
                String name = profile.optString("first_name");
                String username = profile.optString("username");
                String img = profile.optString("imgpath");

                // a stored path is relative to the upload folder, otherwise fall back to the external image url
                if (img.length() > 0){
                    img = "https://api.portal.example/upload" + img;
                }else {
                    img = profile.optString("imgurl");
                }

                Log.d("category", img);

                PublisherModel pm = new PublisherModel();
                pm.setId(id);
                pm.setName(name);
                pm.setImage(img);
                pm.setUsername(username);

                // Follow state comes from Variable's stored flag for this publisher id, not from
                // the server reply.
                if (Variable.getFollowPublisher(context, id)){
                    pm.setStatus(true);
                }else {
                    pm.setStatus(false);
                }

                arrayList.add(pm);
            }

            setupAdapter(arrayList);

        } catch (JSONException e) {
            // On a parse error part-way through, the entries read so far remain in arrayList, but
            // the adapter is not rebuilt; the error frame is shown instead.
            e.printStackTrace();
            showError();
        }
    }

    @SuppressLint("NewApi")
    public void initializeSearch(final SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Case-insensitive substring match on the name. An empty query matches every
                // entry, since every string contains the empty string.
                final ArrayList<PublisherModel> arrayPub = new ArrayList<>();
                arrayPub.clear();

                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                        arrayPub.add(arrayList.get(i));
                    }
                }

                setupAdapter(arrayPub);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Delegates to the submit handler, so the list is filtered on every keystroke and
                // not only on submit.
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
                // Restores the full list; returning false lets SearchView carry out its default
                // close handling.
                setupAdapter(arrayList);
                return false;
            }
        });
    }

}
