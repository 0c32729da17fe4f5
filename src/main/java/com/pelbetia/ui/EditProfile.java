/*
 * Shows the stored profile in editable fields and sends edits to the profile-update endpoint.
 * onCreate binds the views and fills them once from the profile JSON kept by Variable. Gender is
 * held as a code in the gender field and chosen through a two-option dialog. The save menu item
 * gathers every field into JSON and posts it with the token under the name "update-profile". The
 * receiver, registered only between onResume and onPause, closes the screen on success or shows
 * the error text, so a reply that arrives while the screen is paused is missed.
 */
package com.pelbetia.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.UrlSquare;
import com.pelbetia.utils.Variable;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends AppCompatActivity {
    /**
     * Filled from the stored profile in setDataProfile and read back as plain text in saveProfile.
     */
    private EditText tFirstName, tLastName, tPhone, tBirthday, tPlaceBirth, tLanguage, tAddress, tCity, tWebsite, tAbout;
    private TextView tGender;
    /**
     * The code sent as "gender": "l" shows Male, "p" shows Female, and anything else shows no
     * label. Only setGender changes it, which keeps it in step with tGender.
     */
    private String gender = "";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // The application context is used for Variable, the request and both receiver calls, so
        // registration and unregistration go to the same LocalBroadcastManager.
        context = getApplicationContext();
        getSupportActionBar().setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tFirstName = (EditText) findViewById(R.id.tFirstName);
        tLastName = (EditText) findViewById(R.id.tLastName);
        tPhone = (EditText) findViewById(R.id.tPhone);
        tBirthday = (EditText) findViewById(R.id.tBirthday);
        tPlaceBirth = (EditText) findViewById(R.id.tPlaceBirth);
        tLanguage = (EditText) findViewById(R.id.tLanguage);
        tAddress = (EditText) findViewById(R.id.tAddress);
        tCity = (EditText) findViewById(R.id.tCity);
        tWebsite = (EditText) findViewById(R.id.tWebsite);
        tAbout = (EditText) findViewById(R.id.tAbout);
        tGender = (TextView) findViewById(R.id.tGender);

        tGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGender();
            }
        });

        // The fields are filled only here, not in onResume, so text typed before a pause survives
        // the resume.
        setDataProfile(Variable.getProfile(context));
    }

    /**
     * Expects {"data":{"items":[profile, ...]}} and uses the first item. If a key is missing, the
     * text is not JSON or the array is empty, every lookup before the first setText throws, the
     * exception is only logged, and all fields stay blank.
     */
    private void setDataProfile(String output){
        try {
            JSONObject json = new JSONObject(output);
            JSONObject data = json.getJSONObject("data");
            JSONArray item = data.getJSONArray("items");
            JSONObject profile = item.getJSONObject(0);

            String birthDate = profile.optString("birth_date");
            // Keeps the first ten characters, the date part: "1999-05-02T00:00:00Z" becomes
            // "1999-05-02". Shorter text is kept as is, and a missing key gives "".
            String birthday = birthDate.length() >= 10 ? birthDate.substring(0, 10) : birthDate;
            // The date "0001-01-01" is treated as no birthday and shown blank.
            if (birthday.equals("0001-01-01")){
                birthday = "";
            }

            tFirstName.setText(profile.optString("first_name"));
            tLastName.setText(profile.optString("last_name"));
            tPhone.setText(profile.optString("phone"));
            tBirthday.setText(birthday);
            tPlaceBirth.setText(profile.optString("birth_place"));
            tLanguage.setText(profile.optString("language"));
            tAddress.setText(profile.optString("address"));
            tCity.setText(profile.optString("city"));
            tWebsite.setText(profile.optString("website"));
            tAbout.setText(profile.optString("about_me"));

            setGender(profile.optString("gender"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any other code, such as "L", clears the label but stays in gender, so it is sent back
     * unchanged on save.
     */
    private void setGender(String value){
        gender = value;
        if (gender.equals("l"))
            tGender.setText("Male");
        else if (gender.equals("p"))
            tGender.setText("Female");
        else
            tGender.setText("");
    }

    private void selectGender() {
        // A new dialog is built on each tap. Only the two options change the code; closing the
        // dialog any other way leaves the code as it was.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gender);
        Window window = dialog.getWindow();
        // The size is set after setContentView so the window wraps the inflated layout.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tMale = (TextView) dialog.findViewById(R.id.tMale),
                tFemale = (TextView) dialog.findViewById(R.id.tFemale);

        tMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGender("l");
                dialog.dismiss();
            }
        });

        tFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGender("p");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void saveProfile(){
        // The values are sent exactly as typed. birth_date has no format check, and an empty field
        // goes as "".
        HashMap<String, String> params = new HashMap<>();
        params.put("first_name", tFirstName.getText().toString());
        params.put("last_name", tLastName.getText().toString());
        params.put("phone", tPhone.getText().toString());
        params.put("gender", gender);
        params.put("birth_date", tBirthday.getText().toString());
        params.put("birth_place", tPlaceBirth.getText().toString());
        params.put("language", tLanguage.getText().toString());
        params.put("address", tAddress.getText().toString());
        params.put("city", tCity.getText().toString());
        params.put("website", tWebsite.getText().toString());
        params.put("about_me", tAbout.getText().toString());

        JSONObject json = new JSONObject(params);
        String param = json.toString();
        Log.d("param", param);

        // postEntry attaches the token. The reply returns under the action "update-profile", which
        // is the filter messageReceiver is registered with.
        SquareService.postEntry(context, UrlSquare.PROFILE_UPDATE, "update-profile", param);
    }

    /**
     * Any reply not starting with "error" counts as saved, even a body that is not JSON. The
     * profile held by Variable is not updated here.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);

            if (!message.startsWith("error")) {
                Toast.makeText(context, "Profile saved", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so replies are handled only while the screen
        // is in front.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("update-profile"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes without saving. Save keeps the screen open until the reply arrives.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                saveProfile();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
