/*
 * The registration form. The button runs validate, which marks only the first empty or malformed
 * field. When every check passes, signUp shows a progress dialog and posts username, full name,
 * email and password as JSON with no token, under the name "sign-up". The receiver hides the
 * dialog, then on success shows a notice and opens Login, or on failure shows the error text. Back
 * and Up also open Login instead of only closing the screen.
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
import com.pelbetia.utils.Constant;
import com.pelbetia.utils.UrlSquare;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUp extends BaseActivity {
    private EditText tUsername, tFullname, tEmail, tPassword;
    private Button bSignUp;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        context = getApplicationContext();
        getSupportActionBar().setTitle("Sign Up");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tUsername = (EditText) findViewById(R.id.tUsername);
        tFullname = (EditText) findViewById(R.id.tFullname);
        tEmail = (EditText) findViewById(R.id.tEmail);
        tPassword = (EditText) findViewById(R.id.tPassword);
        bSignUp = (Button) findViewById(R.id.bSignUp);

        bSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate())
                    signUp();
            }
        });
    }

    private void signUp(){
        // The progress dialog is hidden only by messageReceiver, so it stays up until a reply is
        // handled.
        showProgressDialog();

        HashMap<String, String> params = new HashMap<>();
        params.put(Constant.PARAM_USERNAME, tUsername.getText().toString());
        params.put(Constant.PARAM_FULLNAME, tFullname.getText().toString());
        params.put(Constant.PARAM_EMAIL, tEmail.getText().toString());
        params.put(Constant.PARAM_PASSWORD, tPassword.getText().toString());

        JSONObject json = new JSONObject(params);
        String param = json.toString();

        // postGen sends no token header. The reply returns as "sign-up", the filter registered in
        // onResume.
        SquareService.postGen(context, UrlSquare.URL_SIGNUP, "sign-up", param);
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressDialog();
            String message = intent.getStringExtra("message");
            Log.d("Got message", message);

            // Any reply not starting with "error" counts as registered.
            if (!message.startsWith("error")) {
                notif("Registration success, check your e-mail to confirm your account");
                openLogin();
            } else {
                notif(message);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("sign-up"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so each tap marks one field.
     * Example: username filled and full name empty marks only tFullname. The email check only asks
     * for an "@" anywhere, so "a@" passes.
     */
    private boolean validate(){
        boolean isValidate = false;
        String username = tUsername.getText().toString();
        String fullname = tFullname.getText().toString();
        String email = tEmail.getText().toString();
        String password = tPassword.getText().toString();

        if (TextUtils.isEmpty(username)){
            tUsername.setError("Required");
        }else if (TextUtils.isEmpty(fullname)){
            tFullname.setError("Required");
        }else if (TextUtils.isEmpty(email)){
            tEmail.setError("Required");
        }else if (!email.contains("@")){
            tEmail.setError("Incorrect email");
        }else if (TextUtils.isEmpty(password)){
            tPassword.setError("Required");
        }else{
            isValidate = true;
        }

        return isValidate;
    }

    /**
     * Finishing after starting Login means Back from Login does not come back to this form.
     */
    private void openLogin(){
        Intent i = new Intent(this, Login.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        openLogin();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openLogin();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
