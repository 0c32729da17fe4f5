/*
 * Shows one agenda item built entirely from the launching intent's extras; nothing is fetched to
 * display it. The image is loaded with Picasso into a KenBurnsView, and tapping the image opens
 * FullscreenActivity. Admins get a delete menu item, which leads through a confirmation dialog to
 * deleteEntry. deleteEntry posts the item id to the schedules delete endpoint, tagged
 * "delete-entry". messageReceiver listens for that action between onResume and onPause, reports
 * the outcome and closes the screen on success.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.pelbetia.R;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.Variable;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViewAgenda extends BaseActivity {

    /**
     * The agenda id from the "id" extra, kept as a field because it is only needed later, when
     * deleteEntry builds its request body.
     */
    String idEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_agenda);

        Intent i = getIntent();

        final String image = i.getStringExtra("image");
        final String content = i.getStringExtra("content");
        final String judul = i.getStringExtra("judul");
        final String start = i.getStringExtra("start");
        final String end = i.getStringExtra("end");
        final String bulan = i.getStringExtra("bulan");
        final String tanggal = i.getStringExtra("tanggal");
        final String createdby = i.getStringExtra("publisher");
        final String place = i.getStringExtra("venue");
        final String host = i.getStringExtra("host");
        final String ticket = i.getStringExtra("ticket");

        idEntry = i.getStringExtra("id");

        // The title and up arrow rely on the theme providing a support action bar; the up arrow is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setTitle("Agenda");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final KenBurnsView iContent = (KenBurnsView) findViewById(R.id.iContent);
        // Both callbacks are empty, so transitions run with no side effects.
        iContent.setTransitionListener(new KenBurnsView.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }
        });

        TextView tJudul = (TextView) findViewById(R.id.tJudul);
        TextView tContent = (TextView) findViewById(R.id.tContent);
        TextView tStart = (TextView) findViewById(R.id.tTime);
        TextView tEnd = (TextView) findViewById(R.id.tEndTime);
        TextView tTanggal = (TextView) findViewById(R.id.tTanggal);
        TextView tBulan = (TextView) findViewById(R.id.tBulan);
        TextView tPublisher = (TextView) findViewById(R.id.tPublisher);
        TextView tPlace = (TextView) findViewById(R.id.tPlace);
        TextView tHost = (TextView) findViewById(R.id.tHost);
        TextView tTicket = (TextView) findViewById(R.id.tTicket);

        tPlace.setText(place);
        tHost.setText(host);

        // An empty ticket string or exactly "0" shows "Free"; any other value, such as "25", is
        // shown as given.
        if(ticket.length() <= 0 || ticket.equals("0")){
            tTicket.setText("Free");
        } else {
            tTicket.setText(ticket);
        }

        tPublisher.setText(createdby);
        tTanggal.setText(tanggal);
        tBulan.setText(bulan);
        tStart.setText(start);
        tEnd.setText(end);

        // A missing image hides the view. An exception thrown while starting the Picasso request
        // also hides it, since Picasso downloads in the background.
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

        tJudul.setText(judul);
        tContent.setText(content);

        // A hidden view cannot be tapped, so this only fires while an image URL was given.
        iContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImage(image);
            }
        });
    }

    /**
     * Passes the image URL to the fullscreen viewer under the "urlimage" key.
     */
    private void openImage(String url){
        Intent i = new Intent(this, FullscreenActivity.class);
        i.putExtra("urlimage", url);
        startActivity(i);
    }

    /**
     * Deletion runs only from the positive button; the negative button has no listener and simply
     * dismisses the dialog.
     */
    private void confirmDelete(){
        new AlertDialog.Builder(this)
                .setMessage("Delete this agenda ?")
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
     * The progress dialog shown here is closed by messageReceiver when the reply arrives.
     */
    private void deleteEntry(){
        showProgressDialog();
        String param;
        Map<String, String> params = new HashMap<String, String>();
        // The one-entry map becomes a JSON object with a single "id" field holding the agenda id.
        params.put("id", idEntry);

        JSONObject json = new JSONObject(params);
        param = json.toString();

        Log.d("params", param);

        // The "delete-entry" tag must match the IntentFilter in onResume, otherwise the reply
        // never reaches messageReceiver and the progress dialog stays open.
        SquareService.actionDeleteEntry(getApplicationContext(), "https://api.newsbackend.example/api/v1/schedules/delete", "delete-entry", param);
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String message = intent.getStringExtra("message");
            Log.d("Got message", message);

            // Any reply that does not start with "error" counts as a successful delete. finish
            // only schedules the close, so hideProgressDialog below still runs.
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
        // Registered only while resumed, so a reply that arrives while the activity is paused is
        // not handled here.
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

        // The delete item is only ever made visible here, for admins; for everyone else it keeps
        // the visibility set in the menu resource.
        if(Variable.isAdmin(getApplicationContext())){
            delete.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true for every item, so menu selections are never passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        } else if(id == R.id.action_delete){
            confirmDelete();
        }

        return true;
    }
}
