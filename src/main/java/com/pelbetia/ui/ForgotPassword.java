/*
 * Checks an email address, posts it as JSON through SquareService, and waits for the
 * "forgot-password" local broadcast. On any reply the progress dialog is hidden. A success reply
 * shows the success view; an error reply shows a message. The receiver is registered only while
 * the screen is resumed.
 */
package com.pelbetia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelbetia.R;
import com.pelbetia.services.SquareService;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPassword extends BaseActivity {
    private EditText tEmail;
    private Button bReset;
    private Context context;
    private View notif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        context = getApplicationContext();
        getSupportActionBar().setTitle("Reset Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tEmail = (EditText) findViewById(R.id.tEmail);

        bReset = (Button) findViewById(R.id.bReset);
        notif = findViewById(R.id.notifSukses);

        bReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValidate()){
                    // Hides any earlier success note before sending a new request.
                    notif.setVisibility(View.GONE);
                    forgotPassword();
                }
            }
        });
    }

    private void forgotPassword(){
        showProgressDialog();

        HashMap<String,String> params = new HashMap<>();
        params.put("email", tEmail.getText().toString());

        // Building the body with JSONObject turns the map into a single {"email":...} object with
        // its value escaped.
        JSONObject json = new JSONObject(params);
        String param = json.toString();

        // The action name has to match the IntentFilter in onResume so the reply reaches
        // messageReceiver.
        SquareService.postGen(context,"https://q.backend.example/api/forgotpasswd","forgot-password",param);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("forgot-password"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is hidden on every reply, success or error, before the message is
            // checked.
            hideProgressDialog();
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);

            if(!message.startsWith("error")){
                notif.setVisibility(View.VISIBLE);

            }
            else{
                // Any error message containing "server", in any case, is shown as "email not
                // registered". Other errors are passed on word for word, including their "error"
                // prefix.
                if(message.toLowerCase().contains("server")){
                    notif("email not registered");
                }
                else{
                    notif(message);
                }
            }
        }
    };

    /**
     * Passes only a non-empty value that contains "@". Example: "a@" passes, while "abc" gets the
     * "Incorrect email" error.
     */
    private boolean isValidate(){

        boolean valid = false;
        String email = tEmail.getText().toString();

        if (TextUtils.isEmpty(email)) {
            tEmail.setError("Please insert email");
        } else {
            if(!email.contains("@")){
                tEmail.setError("Incorrect email");
            }
            else{
                valid = true;
            }
        }

        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and the item still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
