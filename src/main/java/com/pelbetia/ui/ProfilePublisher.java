/*
 * Shows a publisher's public profile, taken from the "idUser" extra, with a button that opens that
 * publisher's posts. onCreate checks the id, sets up the action bar and calls initComponent, which
 * finds the views, wires the post button and sends one request through SquareService. The reply
 * comes back as a "load-user" local broadcast; the receiver fills the fields through
 * setDataProfile or shows the error frame, whose tap sends the request again.
 */
package com.pelbetia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.Variable;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePublisher extends AppCompatActivity{
    /**
     * name starts as null and is set only by setDataProfile, so the post button passes null until
     * a reply has been parsed.
     */
    String id, name;
    ImageView iProfile;
    TextView tName, tUsername, tWebsite, tAbout, tTwitter, tFacebook, tEmail;
    Context context;
    private Button bPost;
    View parent, frameError, proses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_publisher);

        id = getIntent().getStringExtra("idUser");
        // An empty id shows a toast and finishes the screen.
        if (id.length() <= 0){
            Toast.makeText(getApplicationContext(), "Publisher not found", Toast.LENGTH_SHORT).show();
            finish();
        }

        getSupportActionBar().setTitle("Profile");
        // Shows the Up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initComponent();
    }

    private void initComponent(){
        context = getApplicationContext();

        tName = (TextView) findViewById(R.id.tName);
        tUsername = (TextView) findViewById(R.id.tUsername);
        tWebsite = (TextView) findViewById(R.id.tWebsite);
        tAbout = (TextView) findViewById(R.id.tAbout);

        iProfile = (ImageView) findViewById(R.id.iProfile);

        parent = findViewById(R.id.parent);
        frameError = findViewById(R.id.frameError);
        proses = findViewById(R.id.proses);

        tEmail = (TextView) findViewById(R.id.tEmail);
        tFacebook = (TextView) findViewById(R.id.tFacebook);
        tTwitter = (TextView) findViewById(R.id.tTwitter);

        bPost = (Button) findViewById(R.id.bPost);

        bPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPost(id, name);
            }
        });

        loadUser();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so each selection counts as handled here; only Up does
        // anything.
        return true;
    }

    private void loadUser(){
        proses.setVisibility(View.VISIBLE);
        // For id 7 the request goes to .../auth/user/get?userid=7; the reply arrives on
        // "load-user", the same action Login and Profile use, and each screen registers its
        // receiver only while resumed.
        SquareService.getResult(context,
                "https://api.newsportal.example/api/v1/auth/user/get?userid=" + id,
                "load-user", "GET_PROFILE");
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);
            if(!message.startsWith("error")) {
                parent.setVisibility(View.VISIBLE);

                // The reply is cached as the user's own profile only when this id equals the
                // stored profile id.
                if (id.equals(Variable.getIdProfile(context)))
                    Variable.setProfile(context, message);
                setDataProfile(message);
            }
            else {
                showError();
            }
            proses.setVisibility(View.GONE);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Unlike Profile, resuming does not reload; the request goes out once from initComponent
        // and again only from the error frame.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("load-user"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    private void showError(){
        parent.setVisibility(View.GONE);
        frameError.setVisibility(View.VISIBLE);
        // Each retry calls loadUser, which shows the progress view again until the receiver hides
        // it.
        frameError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUser();
                frameError.setVisibility(View.GONE);
            }
        });
    }

    private void setDataProfile(String output){
        try {
            JSONObject json = new JSONObject(output);
            JSONObject data = json.getJSONObject("data");
            // The user record is the first element of data.items, with username and email at its
            // top level and the display fields in its nested "profile" object; a missing key or an
            // empty array throws JSONException and shows the error frame.
            JSONArray item = data.getJSONArray("items");
            JSONObject obj = item.getJSONObject(0);
            String username = obj.optString("username");
            String email = obj.optString("email");
            JSONObject profile = obj.getJSONObject("profile");

            // Trimmed so blank parts leave no stray space: "Ana" and "" give "Ana".
            name = String.format("%s %s", profile.optString("first_name"), profile.optString("last_name")).trim();
            String facebook = profile.optString("facebook");
            String twitter = profile.optString("twitter");
            String website = profile.optString("website");
            String about = profile.optString("about_me");
            String image = profile.optString("imgpath");

            if (!TextUtils.isEmpty(image)){
                image =  "https://api.newsportal.example/upload/"+ image;
                Picasso.with(context).load(image)
                        .placeholder(R.drawable.user_profile)
                        .into(iProfile);
            }

            // The button label changes only when a name exists, for example to "Ana's POST";
            // otherwise it keeps its layout text.
            if (name.length() > 0){
                tName.setText(name);
                bPost.setText(String.format("%s's POST", name));
            }
            else
                tName.setText("-");

            if (!TextUtils.isEmpty(username))
                tUsername.setText(username);
            else
                tUsername.setText("-");

            if (!TextUtils.isEmpty(website))
                tWebsite.setText(website);
            else
                tWebsite.setText("-");

            if (!TextUtils.isEmpty(about))
                tAbout.setText(about);
            else
                tAbout.setText("-");

            if (!TextUtils.isEmpty(facebook))
                tFacebook.setText(facebook);
            else
                tFacebook.setText("-");

            if (!TextUtils.isEmpty(twitter))
                tTwitter.setText(twitter);
            else
                tTwitter.setText("-");

            if (!TextUtils.isEmpty(email))
                tEmail.setText(email);
            else
                tEmail.setText("-");

        } catch (JSONException e) {
            e.printStackTrace();
            showError();
        }
    }

    private void openPost(String id, String name){
        Intent i = new Intent(this, PublisherPost.class);
        // PublisherPost receives the user id under "idPublisher" and the display name under
        // "name".
        i.putExtra("idPublisher", id);
        i.putExtra("name", name);
        startActivity(i);
    }
}
