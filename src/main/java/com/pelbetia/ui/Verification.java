/*
 * Shows the email awaiting confirmation and lets the user check whether it has been confirmed or
 * go back and change it. Pressing verify asks SquareService for the current profile, tagging the
 * request "load-user". messageReceiverUser is registered for that same action, but only between
 * onResume and onPause. A confirmed profile shows a toast and, two seconds later, moves on to
 * FollowTopic. An unconfirmed profile reveals the not-confirmed notice. The change button clears
 * the stored registration, verify and follow flags and returns to Login.
 */
package com.pelbetia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.R;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.Variable;

import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends BaseActivity {

    /**
     * The application context, shared by the preference helpers and the broadcast manager in the
     * click handlers, the receiver and the lifecycle callbacks.
     */
    private Context context;

    private View notConfirmed;
    private Button bVerify, bChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        context = getApplicationContext();

        bVerify = (Button) findViewById(R.id.bVerify);
        notConfirmed = findViewById(R.id.tConfirm);
        bChange = (Button) findViewById(R.id.bChange);

        bVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUser();
            }
        });

        bChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears all three flags before leaving, so Login starts from an unregistered
                // state; finish keeps this screen off the back stack.
                Variable.setIsRegister(context, false);
                Variable.setVerify(context, false);
                Variable.setFollow(context, false);

                startActivity(new Intent(Verification.this, Login.class));

                finish();
            }
        });

        TextView tEmail = (TextView) findViewById(R.id.tEmail);
        tEmail.setText(Variable.getEmail(context));
    }

    private void loadUser() {
        // The button stays disabled until the receiver runs, which stops a second profile request
        // from starting while one is pending.
        notConfirmed.setVisibility(View.INVISIBLE);
        bVerify.setEnabled(false);
        showProgressDialog();
        SquareService.getResult(context, "https://api.newsbackend.example/api/v1/auth/user/me", "load-user", "GET_PROFILE");
    }

    BroadcastReceiver messageReceiverUser = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String message = intent.getStringExtra("message");
            Log.d("Got message", message);

            // A reply that starts with "error" is treated as failure text and shown to the user
            // unchanged.
            if (!message.startsWith("error")) {

                try {
                    JSONObject json = new JSONObject(message);
                    // The profile is stored before the confirmation check, so it is saved even
                    // when the account is still unconfirmed.
                    Variable.setProfile(context, message);
                    // optBoolean returns false when the key is missing, so a profile without
                    // "isconfirmed" counts as unconfirmed.
                    boolean isVerify = json.optBoolean("isconfirmed");

                    if (isVerify) {
                        openMain();
                    } else {
                        notConfirmed.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notif(message);
                }

            } else {
                notif(message);
            }

            // Runs for success, unconfirmed, error and JSON parse failure alike, so the dialog
            // always closes and the button always comes back.
            hideProgressDialog();
            bVerify.setEnabled(true);
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Registered only while in the foreground; replies broadcast while paused do not reach
        // this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiverUser, new IntentFilter("load-user"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiverUser);

    }

    /**
     * The toast is shown first and the 2000 ms delay keeps it visible before leaving; the verify
     * flag is set only after startActivity returns without throwing.
     */
    private void openMain(){
        verified();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    startActivity(new Intent(Verification.this, FollowTopic.class));
                    Variable.setVerify(context, true);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * Builds a long, vertically centred toast from a custom layout instead of plain text.
     */
    private void verified(){
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.toast_verified,null);

        Toast toast = new Toast(getApplicationContext());

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);

        toast.show();
    }

}
