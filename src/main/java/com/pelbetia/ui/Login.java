/*
 * Signs a user in and sends them to the next screen in two network steps joined by local
 * broadcasts. A tap on the login button passes validate, then login posts the credentials through
 * SquareService. The reply comes back as a "login" broadcast, whose receiver stores the token, ids
 * and role flags in Variable and calls loadUser. That reply comes back as "load-user", and the
 * second receiver stores the profile and opens the main, topic-following or verification screen.
 * Both receivers listen only between onResume and onPause, so replies that arrive while the screen
 * is paused are not handled here.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.pelbetia.R;
import com.pelbetia.services.SquareService;
import com.pelbetia.utils.Variable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity{
    private Button bLogin, bForgot;
    private EditText tUsername, tPassword;
    private View signUp;
    private boolean isVerify = false;
    private ProgressBar proses;

    /**
     * Application context, shared by every SquareService call and by the register and unregister
     * calls, which must reach the same LocalBroadcastManager instance.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = getApplicationContext();

        initComponent();
        action();
    }

    private void action(){
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up finishes this screen, while forgot-password below leaves it on the back
                // stack so Back returns here.
                openSingUp();
            }
        });

        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when a field is empty; validate marks that field instead.
                if (validate())
                    login();
            }
        });

        bForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, ForgotPassword.class);
                startActivity(i);
            }
        });
    }

    private void login(){
        proses.setVisibility(View.VISIBLE);
        // Stays disabled until a failure path in a receiver enables it again, so a second tap
        // cannot send a second request while one is pending.
        bLogin.setEnabled(false);
        String username = tUsername.getText().toString();
        String password = tPassword.getText().toString();

        HashMap<String, String> params = new HashMap<>();

        // an input containing "@" is sent as e-mail, otherwise as username
        if (username.contains("@")){
            params.put("email", username);
            params.put("password", password);
        }else{
            params.put("username", username);
            params.put("password", password);
        }


        JSONObject json = new JSONObject(params);
        String param = json.toString();

        String url = String.format("%sapi/login", "https://api.newsportal.example/");
        SquareService.postGen(context, url, "login", param);
    }

    private void loadUser(){
        // The reply to this request for the signed-in user's own record comes back as "load-user"
        // and is handled by messageReceiverUser.
        SquareService.getResult(context,
                "https://api.newsportal.example/api/v1/auth/user/me",
                "load-user", "GET_PROFILE");
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message");

            // A message starting with "error" marks a failed request; it is shown through notif
            // and the button is enabled again for a retry.
            if(!message.startsWith("error")) {
                try {
                    JSONObject json = new JSONObject(message);
                    JSONObject data = json.getJSONObject("data");
                    String token = data.optString("token");
                    String idUser = data.optString("id");
                    String email = data.optString("email");
                    String role = data.optString("role");

                    // These are stored before the "profile" lookup below, so a reply without
                    // "profile" still leaves the token, id and email saved when the JSONException
                    // branch runs.
                    Variable.setToken(context, token);
                    Variable.setIdUser(context, idUser);
                    Variable.setEmail(context, email);

                    // Role maps to two flags: "admin" sets both super-admin and admin, "opr" sets
                    // admin only, and any other value, including a missing role read as "", clears
                    // both.
                    if (role.equals("admin")){
                        Variable.setSuperAdmin(context, true);
                        Variable.setAdmin(context, true);
                    }else if (role.equals("opr")){
                        Variable.setAdmin(context, true);
                        Variable.setSuperAdmin(context, false);
                    }else{
                        Variable.setAdmin(context, false);
                        Variable.setSuperAdmin(context, false);
                    }

                    JSONObject profile = data.getJSONObject("profile");

                    String idProfile = profile.optString("id");
                    Variable.setIdProfile(context,idProfile);
                    // On success the button stays disabled, because the screen opened after the
                    // user reply finishes this activity.
                    loadUser();
                } catch (JSONException e) {
                    e.printStackTrace();
                    notif(message);
                    bLogin.setEnabled(true);
                }
            }
            else{
                notif(message);
                bLogin.setEnabled(true);
            }
            proses.setVisibility(View.GONE);
        }
    };

    BroadcastReceiver messageReceiverUser = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);
            if(!message.startsWith("error")) {
                // The profile JSON and the registered flag are stored before parsing, so they are
                // kept even if the parse below fails.
                Variable.setProfile(context, message);
                Variable.setIsRegister(context, true);
                try {
                    JSONObject json = new JSONObject(message);
                    // optBoolean gives false when "isconfirmed" is absent, which sends a non-admin
                    // user to verification.
                    boolean isVerify = json.optBoolean("isconfirmed");
                    Variable.setVerify(context, isVerify);

                    // Admins skip verification; admins and verified users go to the main screen if
                    // they already follow topics, otherwise to topic selection.
                    if (Variable.isAdmin(context)){
                        if (Variable.isFollow(context)){
                            openMain();
                        }else{
                            openFollowTopic();
                        }
                    }else if (isVerify){
                        if (Variable.isFollow(context)){
                            openMain();
                        }else{
                            openFollowTopic();
                        }
                    }else{
                        openVerify();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notif(message);
                    bLogin.setEnabled(true);
                }
            }
            else{
                notif(message);
                bLogin.setEnabled(true);
            }
            proses.setVisibility(View.GONE);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each action string ties a request to its receiver: "login" for the credentials reply and
        // "load-user" for the user reply.
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("login"));
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiverUser, new IntentFilter("load-user"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiverUser);
    }

    private void openMain(){
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Only this route sets the logged-in flag; the topic and verification routes finish this
        // activity without it.
        Variable.setLogin(getApplicationContext(), true);
        finish();
    }

    private void openFollowTopic(){
        Intent i = new Intent(this, FollowTopic.class);
        startActivity(i);
        finish();
    }

    private void openVerify(){
        Intent i = new Intent(this, Verification.class);
        startActivity(i);
        finish();
    }

    private void openSingUp(){
        Intent i = new Intent(this, SignUp.class);
        startActivity(i);
        finish();
    }

    private void initComponent(){
        bLogin = (Button) findViewById(R.id.bLogin);
        tUsername = (EditText) findViewById(R.id.tUsername);
        tPassword = (EditText) findViewById(R.id.tPassword);
        signUp = findViewById(R.id.lSignUp);
        proses = (ProgressBar) findViewById(R.id.lProses);
        proses.setVisibility(View.GONE);

        bForgot = (Button) findViewById(R.id.bForgot);
    }

    private boolean validate(){
        boolean isValidate = false;
        final String username = tUsername.getText().toString();
        final String password = tPassword.getText().toString();

        // Username is checked first, so with both fields empty only the username shows "Required".
        // A value of only spaces passes, since isEmpty checks length alone.
        if (TextUtils.isEmpty(username)){
            tUsername.setError("Required");
        }else if (TextUtils.isEmpty(password)){
            tPassword.setError("Required");
        }else{
            isValidate = true;
        }

        return isValidate;
    }
}
