/*
 * Shows one news entry built from the launching intent's extras. The extras are also copied into a
 * FeedModel, which holds the bookmark data and the current like state. The server timestamp is
 * turned into a relative "time ago" label. The bookmark icon toggles a row in the local DBbookmark
 * store. The like button changes the shown count straight away and posts a vote or unvote request
 * tagged "vote-feed" or "unvote-feed"; no receiver in this class listens for those tags. Admins
 * can delete the entry through the menu, and messageReceiver handles the "delete-entry" reply
 * while the activity is resumed.
 */
package com.pelbetia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.pelbetia.R;
import com.pelbetia.database.DBbookmark;
import com.pelbetia.model.FeedModel;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.Variable;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViewFeed extends BaseActivity {

    /**
     * The local bookmark store, queried and updated by entry id both when the screen opens and in
     * the bookmark click handler.
     */
    private DBbookmark dBbookmark;
    private String idEntry;
    /**
     * These public key names have the same values as the literal keys read in onCreate: "content",
     * "image", "judul" and "time".
     */
    public static final String CONTENT = "content";
    public static final String IMAGE = "image";
    public static final String JUDUL = "judul";
    public static final String TIME = "time";
    private ShineButton iLove;
    private ImageView iShare, iBookmark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_feed);

        dBbookmark = new DBbookmark(this);

        getSupportActionBar().setTitle("News Feed");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();

        final String image = i.getStringExtra("image");
        final String content = i.getStringExtra("content");
        final String judul = i.getStringExtra("judul");
        final String time = i.getStringExtra("time");
        idEntry = i.getStringExtra("id");
        final String createdby = i.getStringExtra("createdby");
        final String type = i.getStringExtra("type");
        final String vote = i.getStringExtra("vote");
        final String tag = i.getStringExtra("tag");
        final String iVote = i.getStringExtra("isvote");
        final String idPublisher = i.getStringExtra("idPublisher");

        // fm is the single source of the like state after creation. Two setVote overloads are
        // used: a String sets the count and a boolean sets whether the user has liked the entry.
        final FeedModel fm = new FeedModel();
        fm.setId(idEntry);
        fm.setJudul(judul);
        fm.setContent(content);
        fm.setImage(image);
        fm.setCreateby(createdby);
        fm.setType(type);
        fm.setVote(vote);
        fm.setTime(time);
        fm.setTag(tag);
        // isVote needs the "isvote" extra to be present, because it calls equals on it.
        fm.setVote(isVote(iVote));

        KenBurnsView iContent = (KenBurnsView) findViewById(R.id.iContent);
        iContent.setTransitionListener(new KenBurnsView.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }
        });

        TextView tJudul = (TextView) findViewById(R.id.tJudul);
        TextView tTime = (TextView) findViewById(R.id.tTime);
        TextView tContent = (TextView) findViewById(R.id.tContent);
        TextView tPublisher = (TextView) findViewById(R.id.tPublisher);

        tPublisher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPublisher(idPublisher);
            }
        });

        if(image == null){
            iContent.setVisibility(View.GONE);
        } else {
            try{
                Picasso.with(getApplicationContext())
                        .load(image)
                        .into(iContent);
            } catch (Exception e){
                e.printStackTrace();
                iContent.setVisibility(View.GONE);
            }
        }

        tPublisher.setText(createdby);
        tJudul.setText(judul);
        tContent.setText(content);

        // cmseconds is used both as "now" for the relative label and as the fallback when the
        // timestamp cannot be parsed.
        Calendar c = Calendar.getInstance();
        long cmseconds = c.getTimeInMillis();
        long millis;

        // join the date and time parts, dropping the separator between them
        try{
            // Characters 0 to 9 are taken as the date and 11 to 18 as the time. A string shorter
            // than 19 characters throws, which falls to the catch below, so the label then shows
            // no elapsed time.
            String hasil = time.substring(0, 10) + " " + time.substring(11, 19);
            millis = getDateInMillis(hasil);
        } catch (Exception e){
            millis = cmseconds;
        }

        // With minute resolution, a post made 3 hours before now reads as "3 hours ago", and
        // anything under a minute is shown at minute granularity.
        tTime.setText(DateUtils.getRelativeTimeSpanString(millis, cmseconds, DateUtils.MINUTE_IN_MILLIS).toString());

        iContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImage(image);
            }
        });

        final TextView tVote = (TextView) findViewById(R.id.tLove);
        tVote.setText(vote + " likes");

        iLove = (ShineButton) findViewById(R.id.iLove);
        iShare = (ImageView) findViewById(R.id.iShare);
        iBookmark = (ImageView) findViewById(R.id.iBookmark);

        // The icon starts out matching whether this entry id already has a bookmark row.
        if(dBbookmark.cekData(idEntry)){
            iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark_filled);
        } else {
            iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark);
        }

        iBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteData takes the row id that getId looks up from the entry id, not the entry
                // id itself.
                if(dBbookmark.cekData(idEntry)){
                    dBbookmark.deleteData(dBbookmark.getId(idEntry));
                    Toast.makeText(getApplicationContext(), "Bookmark removed", Toast.LENGTH_SHORT).show();
                    iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark);

                } else {
                    // When the insert fails, neither the icon nor a toast changes, so the screen
                    // still shows the entry as not bookmarked.
                    if(dBbookmark.insertData(fm)){
                        Toast.makeText(getApplicationContext(), "Bookmark saved", Toast.LENGTH_SHORT).show();
                        iBookmark.setImageResource(R.drawable.vector_drawable_ic_bookmark_filled);
                    }
                }
            }
        });

        if(isVote(iVote)){
            iLove.setChecked(true);
        } else {
            iLove.setChecked(false);
        }

        iLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The branch follows fm's flag rather than the original extra, so repeated taps
                // alternate between like and unlike. For example, a count of "12" goes to 13 and
                // sends a vote, then goes back to 12 and sends an unvote. The count must be a
                // decimal integer string for parseInt. Decrements stop at 0.
                if(!fm.isVote()){
                    voteFeedUp(idEntry);
                    int like = Integer.parseInt(fm.getVote()) + 1;
                    tVote.setText(String.valueOf(like) + " likes");
                    fm.setVote(true);
                    fm.setVote(String.valueOf(like));
                } else {
                    unvote(idEntry);
                    int like = Integer.parseInt(fm.getVote()) - 1;
                    if(like < 0) like = 0;
                    tVote.setText(String.valueOf(like) + " likes");
                    fm.setVote(false);
                    fm.setVote(String.valueOf(like));
                }

            }
        });
    }

    /**
     * Opens the publisher's profile, passing the publisher id from the extras as "idUser".
     */
    private void openPublisher(String id){
        Intent i = new Intent(this, ProfilePublisher.class);
        i.putExtra("idUser", id);
        startActivity(i);
    }

    /**
     * Sends {"entry_id": id} to the unvote endpoint; the "unvote-feed" reply tag is not listened
     * for here.
     */
    private void unvote(String id){
        String param;
        Map<String, String> params = new HashMap<String, String>();
        params.put("entry_id", id);

        JSONObject json = new JSONObject(params);
        param = json.toString();

        Log.d("param", param);

        SquareService.postEntry(getApplicationContext(), "https://api.newsbackend.example/api/v1/entry/unvote", "unvote-feed", param);
    }

    /**
     * Only the exact lowercase "true" counts as voted, so "True" or "1" give false.
     */
    boolean isVote(String s){
        return s.equals("true");
    }

    /**
     * The body carries the entry id and "vote": "up"; the count change in the click handler does
     * not wait for this request.
     */
    private void voteFeedUp(String id){
        String param;
        Map<String, String> params = new HashMap<String, String>();
        params.put("entry_id", id);
        params.put("vote", "up");

        JSONObject json = new JSONObject(params);
        param = json.toString();

        Log.d("param", param);

        SquareService.postEntry(getApplicationContext(), "https://api.newsbackend.example/api/v1/entry/vote", "vote-feed", param);
    }

    private void openImage(String url){
        Intent i = new Intent(this, FullscreenActivity.class);
        i.putExtra("urlimage", url);
        startActivity(i);
    }

    /**
     * The pattern is parsed in the device's default time zone, so the server time is read as local
     * time. Any parse failure is rethrown as IllegalArgumentException and is not returned as 0.
     */
    private static long getDateInMillis(String srcDate) {
        SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long dateInMillis = 0;
        try {
            Date date = desiredFormat.parse(srcDate);
            dateInMillis = date.getTime();
        } catch (Exception e) {
            Log.w("FEED", "error: " + e.getMessage());
            e.printStackTrace();
            // the caller falls back to the current time
            throw new IllegalArgumentException(e);
        }
        return dateInMillis;
    }

    /**
     * Deletion runs only from the positive button; the negative button just dismisses the dialog.
     */
    private void confirmDelete(){
        new AlertDialog.Builder(this)
                .setMessage("Delete entry ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEntry();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();
    }

    /**
     * Same request shape as the agenda screen, {"id": idEntry}, but sent to the entry delete
     * endpoint, and its reply is matched by the "delete-entry" filter.
     */
    private void deleteEntry(){
        showProgressDialog();
        String param;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", idEntry);

        JSONObject json = new JSONObject(params);
        param = json.toString();

        Log.d("params", param);

        SquareService.actionDeleteEntry(getApplicationContext(), "https://api.newsbackend.example/api/v1/entry/delete", "delete-entry", param);
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String message = intent.getStringExtra("message");
            Log.d("Got message", message);

            // Any reply that does not start with "error" counts as a successful delete;
            // hideProgressDialog still runs after finish is requested.
            if (!message.startsWith("error")) {
                notif("Entry Deleted");
                finish();
            } else {
                notif("Failed to delete entry");
            }

            hideProgressDialog();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only delete replies are received. Vote and unvote replies have no receiver, so their
        // outcome never changes the screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messageReceiver, new IntentFilter("delete-entry"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_feed, menu);

        MenuItem delete = menu.findItem(R.id.action_delete);

        // Only admins have the delete item turned visible; everyone else keeps the menu resource's
        // default.
        if(Variable.isAdmin(getApplicationContext())){
            delete.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item returns true, so selections never reach the superclass handler.
        if (id == android.R.id.home) {
            finish();
        } else if(id == R.id.action_delete){
            confirmDelete();
        }

        return true;
    }
}
