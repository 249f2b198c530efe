/*
 * Completes sign-up for a user who arrives from a social login. It reads name, email and id extras
 * from the launching intent, picks a login value and runs Task in the background, which registers
 * and then logs in with that value. If the extra e-mail is missing or invalid, the social id
 * becomes the login. In both cases the scroll view starts hidden and becomes visible only when
 * btnSend finds an invalid address. If the connectivity check fails in onCreate, the user is sent
 * to LoginActivity and this screen closes. On success Task opens ChangeLanguage; otherwise it
 * shows a toast.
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

public class SocialMediaActivity extends AppCompatActivity {
    Button btnSend;
    EditText etEmail;
    private Api api;
    /**
     * email, name and id are shared with Task, which reads them on its background thread. email is
     * replaced in onCreate, or by each btnSend click, before a new Task starts.
     */
    String email;
    String name;
    String id;
    ValidationUtil validationUtil;
    private ScrollView sv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_with_social_media);

        etEmail=(EditText)findViewById(R.id.etEmail);
        btnSend=(Button) findViewById(R.id.btnSend);
        api=new Api(SocialMediaActivity.this);

        Intent intent = getIntent();

        name = intent.getStringExtra("name");
        email = intent.getStringExtra("email");
        id = intent.getStringExtra("id");
        sv=(ScrollView)findViewById(R.id.sv);
        validationUtil=new ValidationUtil();
        if (validationUtil.isNULL(email) || !validationUtil.isEmailValid(email)) {

               // without a usable e-mail the social account id is used as login
               email=id;

                sv.setVisibility(View.INVISIBLE);
                api.isShowInternetAlert=false;
                    if (api.checkInternet()) {

                        new Task().execute();

                    } else {

                        startActivity(new Intent(SocialMediaActivity.this,LoginActivity.class));
                        finish();
                    }

       } else {
            // Returning here also skips setting the btnSend listener below.
            if (email.isEmpty()) {

                return;
            }
            etEmail.setText(email);
            sv.setVisibility(View.INVISIBLE);
            api.isShowInternetAlert=false;
             if (api.checkInternet()) {

                new Task().execute();

            } else {
                 startActivity(new Intent(SocialMediaActivity.this,LoginActivity.class));
                 finish();

               }

        }

        // Each click re-reads the field, so the typed address replaces email. An invalid address
        // shows the form again with a toast, and when offline the click does nothing more.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = etEmail.getText().toString();
                if (validationUtil.isEmailValid(email)) {
                    api.isShowInternetAlert =false;
                    if (api.checkInternet()) {
                        new Task().execute();
                    }

                 }
                else {
                    sv.setVisibility(View.VISIBLE);
                    api.alertUtils.showToast(SocialMediaActivity.this,R.string.enter_valid_email,Toast.LENGTH_SHORT);
                }
            }
        });

    }

    private class Task extends AsyncTask<Void, Void, Void> {
        /**
         * Starts as the generic error and is overwritten in doInBackground. It is shown only when
         * onPostExecute finds that the login did not succeed.
         */
        int msg = R.string.error_try_again;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api.pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SignUpInput signUpInput = new SignUpInput();
            signUpInput.login = email;
            // The same fixed password goes into the signup body and, through signUpInput.password,
            // into the login call below.
            signUpInput.password = "1234";
            signUpInput.name = name;
            signUpInput.auth_id = id;
            String json = api.gson.toJson(signUpInput);
            // Any signup failure selects the email_exists message, but the flow carries on to
            // login either way, so an account registered earlier with the same login can still get
            // in.
            if (api.signup(json).status) {
                msg = R.string.sign_up_done;
            } else {
                msg=R.string.email_exists;
            }
            api.rpc.setCommanConfig();
            // A failed login overrides whichever signup message was chosen. For example, signup
            // false and then login false shows invalid_password_email.
            if(!api.login(email,signUpInput.password).status){

                msg=R.string.invalid_password_email;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            api.pDialog.dissmiss();
            // Navigation depends on api.isLogin, not on msg, so the toast appears only when that
            // flag is false.
            if (api.isLogin) {
                startActivity(new Intent(SocialMediaActivity.this,ChangeLanguage.class));
                finish();

            }
            else {
                api.alertUtils.showToast(SocialMediaActivity.this, msg,Toast.LENGTH_LONG);
            }
        }
    }
}
