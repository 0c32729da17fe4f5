/*
 * Fetches operator users through SquareService and gets the JSON reply back as a local "load-user"
 * broadcast. The reply is parsed into PublisherModel rows for a ListView, and each row is marked
 * followed from its stored per-id flag. A toolbar SearchView filters the rows by name into new
 * lists that hold the same model objects. The Done action opens MainActivity only when the stored
 * publisher count is at least one. The receiver is registered only between onResume and onPause,
 * so a reply that arrives while the screen is paused does not reach it.
 */
package com.pelbetia.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.adapter.AdapterPublisher;
import com.pelbetia.model.PublisherModel;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.Variable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowPublisher extends AppCompatActivity {
    private ListView listPublisher;
    /**
     * Holds the full result. Search results are separate lists that share these model objects.
     */
    private ArrayList<PublisherModel> arrayList = new ArrayList<>();

    private AdapterPublisher adapterPublisher;
    private Button bRetry;
    private View errorFrame;

    /**
     * Snapshot of the follow count, read in onCreate and refreshData only. The Done action checks
     * this value, not the stored one.
     */
    private int count;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_publisher);

        context = getApplicationContext();
        getSupportActionBar().setTitle("Follow Publisher");

        count = Variable.getCountPublisher(context);

        initComponent();
        loadUser();
    }

    private void initComponent(){
        listPublisher = (ListView) findViewById(R.id.listPublisher);

        errorFrame = findViewById(R.id.errorFrame);
        bRetry = (Button) findViewById(R.id.bRetry);
        bRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error before retrying. showError brings it back if the next reply
                // again begins with "error".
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
        // The third argument is the broadcast action; it must match the IntentFilter registered in
        // onResume for messageReceiver to get the reply.
        SquareService.getResult(context,"https://q.backend.example/api/v1/auth/user/get?role=opr","load-user","GET OPERATOR");
    }

    private void openMain(){
        // Both branches set the same three flags. Admins also get setVerify(true).
        if(Variable.isAdmin(context)){
            Variable.setLogin(getApplicationContext(), true);
            Variable.setIsFollowPublisher(context,true);
            Variable.setFollow(context,true);
            Variable.setVerify(context,true);
        }
        else{
            Variable.setLogin(getApplicationContext(), true);
            Variable.setIsFollowPublisher(context,true);
            Variable.setFollow(context,true);
        }
        // finish removes this screen, so Back from the main screen does not return here.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_follow_publisher, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchableInfo);
        initializeSearch(searchView);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // Example: a count of 0 shows the toast and stays here, while a count of 1 or more
            // opens the main screen.
            if(count>=1){
                openMain();
            }
            else{
                Toast.makeText(context,"Follow publisher first",Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    public void initializeSearch(final SearchView searchView) {

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Case-insensitive substring match on name, so "ann" matches "Joanna". An empty
                // query matches every row, so clearing the text shows the full list again.
                ArrayList<PublisherModel> arrayPub = new ArrayList<>();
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
                // Each keystroke runs the same filter as a submit.
                return onQueryTextSubmit(newText);
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    searchView.setQueryHint(getResources().getString(R.string.search_hint));
                }
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full master list. Returning false lets the
                // SearchView run its default close behaviour.
                setupAdapter(arrayList);
                return false;
            }
        });
    }

    /**
     * Each call builds a new adapter over the given list. The field then refers to whatever list
     * is shown, and refreshData notifies that adapter.
     */
    public void setupAdapter(ArrayList<PublisherModel> arrayList){
        adapterPublisher = new AdapterPublisher(this,arrayList);
        adapterPublisher.notifyDataSetChanged();
        listPublisher.setAdapter(adapterPublisher);
    }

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

    /**
     * Keeps the last non-error reply. The same text is also stored through
     * Variable.setDataPublisher.
     */
    private String dataPublihser= "";
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);
            // Any reply that begins with "error" counts as a failure. Anything else is parsed as
            // JSON.
            if(!message.startsWith("error")){
                setData(message);
                dataPublihser = message;
                Variable.setDataPublisher(context,message);
            }
            else{
                showError();
            }
        }
    };

    /**
     * Expects the shape {"data":{"items":[{"id":...,"profile":{...}}]}}. A missing data, items or
     * profile object throws JSONException, which prints the trace and shows the error frame.
     */
    private void setData(String message){
        arrayList.clear();
        try {
            JSONObject json = new JSONObject(message);

            JSONArray array = json.getJSONObject("data")
                    .getJSONArray("items");

            for (int i=0;i<array.length();i++){
                JSONObject object = array.getJSONObject(i);
                JSONObject pObject = object.getJSONObject("profile");

                String id = object.optString("id");
                String name =pObject.optString("first_name");
                String username = pObject.optString("username");
                String img = pObject.optString("imgpath");
                // A non-empty imgpath is relative and gets the upload base added in front, for
                // example "/p.jpg" becomes the base plus "/p.jpg". Otherwise imgurl is used as it
                // is, or an empty string if that key is absent.
                if(img.length()>0){
                    img = "https://q.backend.example/upload"+img;
                }
                else{
                    img = pObject.optString("imgurl");
                }
                Log.d("category",img);

                PublisherModel pm = new PublisherModel();
                pm.setId(id);
                pm.setName(name);
                pm.setImage(img);
                pm.setUsername(username);

                if(Variable.getFollowPublisher(context,id)){
                    pm.setStatus(true);
                }
                else{
                    pm.setStatus(false);
                }

                arrayList.add(pm);
            }
            // Shows the full freshly parsed list and replaces any filtered adapter.
            setupAdapter(arrayList);
        } catch (JSONException e) {
            e.printStackTrace();
            showError();
        }
    }

    public void refreshData(){
        // the shown list may be a search result holding the same models: update them in place
        for (PublisherModel pm : arrayList)
            pm.setStatus(Variable.getFollowPublisher(context, pm.getId()));
        // This assumes setupAdapter has already run, because adapterPublisher is null until the
        // first list is set.
        adapterPublisher.notifyDataSetChanged();

        // Re-reads the count so the Done check sees follows made since the screen opened.
        count = Variable.getCountPublisher(context);
    }
}
