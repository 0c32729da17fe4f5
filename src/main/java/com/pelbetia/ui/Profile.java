/*
 * Shows one profile, chosen by the "idprofile" extra, and lets its owner open EditProfile. The
 * screen requests the profile through SquareService; the reply arrives as a "load-user" local
 * broadcast, and the receiver either fills the fields through setDataProfile or switches to the
 * error frame, whose tap retries. When the id matches the profile id stored at login, the reply is
 * also saved with Variable.setProfile and the edit icon is shown. onResume loads again whenever
 * the screen comes back, so changes made in EditProfile appear on return.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.R;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.Variable;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity{
    private ImageView iProfile;
    private TextView tName, tLocation, tPhone, tGender, tUsername, tWebsite, tBirthday, tPlace, tLanguage, tAddress, tAbout;
    private String id;
    private Context context;
    private View frameError, parent, proses, iEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = getApplicationContext();
        id = getIntent().getStringExtra("idprofile");

        tName = (TextView) findViewById(R.id.tName);
        tLocation = (TextView) findViewById(R.id.tLocation);
        tPhone = (TextView) findViewById(R.id.tPhone);
        tUsername = (TextView) findViewById(R.id.tUsername);
        tGender = (TextView) findViewById(R.id.tGender);
        tPlace = (TextView) findViewById(R.id.tPlaceBirth);
        tBirthday = (TextView) findViewById(R.id.tBirthday);
        tLanguage = (TextView) findViewById(R.id.tLanguage);
        tAddress = (TextView) findViewById(R.id.tAddress);
        tWebsite = (TextView) findViewById(R.id.tWebsite);
        tAbout = (TextView) findViewById(R.id.tAbout);

        iProfile = (ImageView) findViewById(R.id.iProfile);

        parent = findViewById(R.id.parent);
        frameError = findViewById(R.id.frameError);
        proses = findViewById(R.id.proses);
        iEdit = findViewById(R.id.iEdit);

        // The edit icon appears only for the signed-in user's own profile, matched against the id
        // stored at login.
        if (id.equals(Variable.getIdProfile(context))){
            iEdit.setVisibility(View.VISIBLE);
        }else{
            iEdit.setVisibility(View.GONE);
        }

        iEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, EditProfile.class);
                startActivity(intent);
            }
        });

        View iBack = findViewById(R.id.iBack);
        iBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadUser(id);
    }

    private void loadUser(String id){
        proses.setVisibility(View.VISIBLE);
        // For id 42 the request goes to .../profiles/get?id=42, and the reply comes back as a
        // "load-user" broadcast, the action this screen's receiver listens for.
        SquareService.getResult(context,
                "https://api.newsportal.example/api/v1/profiles/get?id=" + id,
                "load-user", "GET_PROFILE");
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);
            if(!message.startsWith("error")) {
                // The content is made visible before parsing; if setDataProfile fails, showError
                // hides it again.
                parent.setVisibility(View.VISIBLE);

                // Only the user's own profile is cached, so viewing someone else's does not
                // overwrite the stored one.
                if (id.equals(Variable.getIdProfile(context))){
                    Variable.setProfile(context, message);
                }

                setDataProfile(message);
            }else {
                showError();
            }
            proses.setVisibility(View.GONE);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("load-user"));
        // Reloads on every resume, which refreshes the fields after returning from EditProfile.
        if (id.length() > 0){
            loadUser(id);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    private void showError(){
        parent.setVisibility(View.GONE);
        frameError.setVisibility(View.VISIBLE);
        // The listener retries with the same id and hides the frame; parent becomes visible again
        // only when a successful reply arrives.
        frameError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUser(id);
                frameError.setVisibility(View.GONE);
            }
        });
    }

    private void setDataProfile(String output){
        try {
            JSONObject json = new JSONObject(output);
            // The profile is expected as the first element of data.items; a missing key or an
            // empty array throws JSONException and shows the error frame.
            JSONObject data = json.getJSONObject("data");
            JSONArray item = data.getJSONArray("items");
            JSONObject profile = item.getJSONObject(0);

            // Trimmed so a missing last name leaves no trailing space: "Ana" and "" give "Ana",
            // and two empty parts give "", shown as "-".
            String name = String.format("%s %s", profile.optString("first_name"), profile.optString("last_name")).trim();
            String username = profile.optString("username");
            String language = profile.optString("language");
            String gender = profile.optString("gender");
            String website = profile.optString("website");
            String birthDate = profile.optString("birth_date");
            // keep only the date part (yyyy-MM-dd)
            String birthday = birthDate.length() >= 10 ? birthDate.substring(0,10) : birthDate;
            String birtplace = profile.optString("birth_place");
            String about = profile.optString("about_me");
            String address = profile.optString("address");
            String city = profile.optString("city");
            String phone = profile.optString("phone");
            String image = profile.optString("imgpath");


            // A value of "0001-01-01T00:00:00Z" is cut to "0001-01-01" above and then shown as
            // "-", the same as an empty date.
            if (birthday.equals("0001-01-01")){
                birthday = "-";
            }

            if (!TextUtils.isEmpty(image)){
                image =  "https://api.newsportal.example/upload/"+ image;
                Picasso.with(context).load(image)
                        .placeholder(R.drawable.user_profile)
                        .into(iProfile);
            }

            if (name.length() > 0)
                tName.setText(name);
            else
                tName.setText("-");

            if (!TextUtils.isEmpty(username))
                tUsername.setText(username);
            else
                tUsername.setText("-");

            if (!TextUtils.isEmpty(language))
                tLanguage.setText(language);
            else
                tLanguage.setText("-");

            // "l" maps to Male and any other non-empty value to Female.
            if (!TextUtils.isEmpty(gender)){
                if (gender.equals("l"))
                    tGender.setText("Male");
                else
                    tGender.setText("Female");
            }else
                tGender.setText("-");


            if (!TextUtils.isEmpty(website))
                tWebsite.setText(website);
            else
                tWebsite.setText("-");

            if (!TextUtils.isEmpty(birthday))
                tBirthday.setText(birthday);
            else
                tBirthday.setText("-");

            if (!TextUtils.isEmpty(birtplace))
                tPlace.setText(birtplace);
            else
                tPlace.setText("-");

            if (!TextUtils.isEmpty(about))
                tAbout.setText(about);
            else
                tAbout.setText("-");

            if (!TextUtils.isEmpty(address))
                tAddress.setText(address);
            else
                tAddress.setText("-");

            // City and phone fall back to an empty string instead of "-", so those rows show
            // nothing.
            if (!TextUtils.isEmpty(city))
                tLocation.setText(city);
            else
                tLocation.setText("");

            if (!TextUtils.isEmpty(phone))
                tPhone.setText(phone);
            else
                tPhone.setText("");


        } catch (JSONException e) {
            e.printStackTrace();
            showError();
        }
    }
}
