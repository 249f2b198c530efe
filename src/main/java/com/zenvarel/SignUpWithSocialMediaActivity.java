/*
 * Completes sign-in for an account that comes from a social login, using the name, email and id
 * passed in the intent. The id doubles as the password and, when no valid email arrives, also as
 * the login. Registration starts straight away in onCreate when the device is online; when
 * offline, the user is sent to LoginActivity. Task signs up and then logs in on a background
 * thread. Success moves on to ChangeLanguage, and failure shows a toast.
 */
package com.zenvarel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zenvarel.net.Api;
import com.zenvarel.user.SignUpInput;
import com.zenvarel.utils.ValidationUtil;

public class SignUpWithSocialMediaActivity extends AppCompatActivity {

    String email, id,name;
    EditText etEmail;
    Button btnSend;
    ValidationUtil validationUtil;
    private ScrollView sv;
    private Api api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_with_social_media);
        api = new Api(this);
        Intent intent =getIntent();
         name = intent.getStringExtra("name");
         email =intent.getStringExtra("email");
          id = intent.getStringExtra("id");
          sv = (ScrollView)findViewById(R.id.sv);
        etEmail = (EditText) findViewById(R.id.etEmail);

        validationUtil = new ValidationUtil();
        // Both branches hide the form and submit at once; they differ only in which value becomes
        // the login and whether the email field is pre-filled.
        if (validationUtil.isNULL(email) || !validationUtil.isEmailValid(email)) {
            // Without a valid e-mail the social account id is used as login
            email = id;
            sv.setVisibility(View.INVISIBLE);
            // The internet alert is turned off before checkInternet, so an offline device goes to
            // LoginActivity without that alert.
            api.isShowInternetAlert = false;
            if (api.checkInternet()) {
                new Task().execute();
            }else{
                startActivity(new Intent(this, LoginActivity.class));
                finish();;
            }


        } else {
            etEmail.setText(email);
            sv.setVisibility(View.INVISIBLE);
            api.isShowInternetAlert = false;
            if (api.checkInternet()) {
                new Task().execute();
            }else{
                startActivity(new Intent(this, LoginActivity.class));
                finish();;
            }

        }


        btnSend = (Button) findViewById(R.id.btnSend);

            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button resubmits with whatever email the user typed; an invalid entry
                    // makes the form visible and shows a toast instead.
                    email =etEmail.getText().toString();
                    if (validationUtil.isEmailValid(email)) {
                        api.isShowInternetAlert = false;
                        if (api.checkInternet()) {
                            new Task().execute();
                        }
                    } else {
                        sv.setVisibility(View.VISIBLE);
                        api.alertUtils.showToast(SignUpWithSocialMediaActivity.this, R.string.enter_valid_email, Toast.LENGTH_SHORT);
                    }



                }
            });
        }


    private class Task extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the message shown if login does not succeed. It starts as the generic retry text
         * and is reassigned by the steps of doInBackground.
         */
        int msg = R.string.error_try_again;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api.pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SignUpInput input = new SignUpInput();
            input.login = email;
            input.password = id;
            input.name = name;
            String json = api.gson.toJson(input);

            // Any failed sign-up is reported as an existing email, yet the login below still runs,
            // so an account registered earlier can still get in.
            if (api.signup(json).status) {
                msg = R.string.sign_up_done;
            } else {
                msg = R.string.email_exists;
            }
            api.rpc.setCommanConfig();
            // A failed login overrides the sign-up message, so the user sees the invalid
            // password/email text whatever sign-up returned.
            if (!api.login(email, id).status) {
                msg = R.string.invalid_password_email;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            api.pDialog.dissmiss();
            // The next screen depends only on api.isLogin, and msg is shown only when it is false.
            if (api.isLogin) {
                startActivity(new Intent(SignUpWithSocialMediaActivity.this,ChangeLanguage.class));
                finish();
            } else {

                api.alertUtils.showToast(SignUpWithSocialMediaActivity.this, msg, Toast.LENGTH_LONG);


            }

        }

    }

}
