/*
 * Collects a password and its confirmation, checks both fields with validationUtil.isNULL and
 * checks that they match, then runs a background sign-up and opens the login screen. The sign-in
 * click handler does the validation and, if checkInternet allows it, starts Task with the name and
 * email read from shared preferences. Task shows the progress dialog, sends a gson-serialized
 * SignUpInput through api.signup, then hides the dialog and navigates. The back image opens
 * SignupActivity instead.
 */
package com.zenvarel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.net.Api;
import com.zenvarel.net.pojo.LoginResponse;
import com.zenvarel.user.SignUpInput;
import com.zenvarel.utils.ValidationUtil;

public class Activity_Password extends Activity implements View.OnClickListener {

    Api api;
    private EditText etPassword;
    private EditText etConfiPassword;
    private Button btnSignIn;
    private TextView tvSignIn;
    private String email;
    private String name;
    private ValidationUtil validationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        api = new Api(this);

        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        imgBack.setOnClickListener(this);

        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfiPassword = (EditText) findViewById(R.id.etConfiPassword);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);


        // Name and email are not entered on this screen; they are read from "MyPreferance", and an
        // empty string is used when a key is absent.
        SharedPreferences myPreferences = getSharedPreferences("MyPreferance", MODE_PRIVATE);
        name = myPreferences.getString("name", "");
        email = myPreferences.getString("email", "");

        validationUtil = new ValidationUtil();

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString().trim();
                String confiPassword = etConfiPassword.getText().toString().trim();
                boolean isValid = true;
                // Errors are cleared on every tap so a message from an earlier attempt does not
                // stay on a field that now passes.
                etPassword.setError(null);
                etConfiPassword.setError(null);

                if (validationUtil.isNULL(password)) {
                    // If the string resource lookup throws, the literal message is used instead.
                    try {
                        etPassword.setError(getString(R.string.invalid_password));
                    } catch (Exception e) {
                        etPassword.setError("Invalid password");
                    }
                    isValid = false;
                }
                if (validationUtil.isNULL(confiPassword)) {
                    try {
                        etConfiPassword.setError(getString(R.string.invalid_password));
                    } catch (Exception e) {
                        etConfiPassword.setError("Invalid password");
                    }
                    isValid = false;
                }

                // All three checks run without returning early, so both field errors and the
                // mismatch toast can appear from one tap.
                if (!confiPassword.equals(password)) {
                    api.alertUtils.showToast(Activity_Password.this, R.string.confirm_password_not_match,
                            Toast.LENGTH_SHORT);
                    isValid = false;
                }

                if (isValid) {
                    // When checkInternet returns false, this handler starts nothing.
                    if (api.checkInternet()) {
                        new Task(email, password, name).execute();
                    }
                }
            }
        });
    }

    /**
     * Task keeps the email, password and name it was given when the button was clicked, so later
     * edits to the fields do not change a request already under way.
     */
    private class Task extends AsyncTask<Void, Void, LoginResponse> {
        String email;
        String password;
        String fname;

        Task(String email, String password, String name) {
            this.email = email;
            this.password = password;
            this.fname = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before doInBackground starts and is dismissed
            // at the start of onPostExecute.
            api.pDialog.show();
        }

        @Override
        protected LoginResponse doInBackground(Void... params) {
            SignUpInput pojo = new SignUpInput();
            pojo.login = email;
            pojo.password = password;
            pojo.name = fname;
            String json = api.gson.toJson(pojo);
            // Runs off the main thread; its result is passed to onPostExecute.
            return api.signup(json);
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            api.pDialog.dissmiss();

            Intent intent;
            // Both outcomes open LoginActivity and finish this screen. Only the toast differs:
            // sign_up_done for a long time on success, otpmsg for a short time otherwise.
            if (loginResponse.status) {
                api.alertUtils.showToast(Activity_Password.this, R.string.sign_up_done, Toast.LENGTH_LONG);
                intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                api.alertUtils.showToast(Activity_Password.this, R.string.otpmsg, Toast.LENGTH_SHORT);
                intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only img_back is handled; a click from any other view falls through the switch and does
        // nothing.
        switch (id) {
            case R.id.img_back:
                startActivity(new Intent(getApplicationContext(), SignupActivity.class));
                finish();
                break;
        }
    }
}
