/*
 * Entry screen for signing in. A user who is already logged in goes straight to MainActivity.
 * Otherwise the form offers email and password sign-in, sign-up, password recovery and two social
 * providers. Email sign-in checks the fields locally; then Task logs in and loads the user's
 * details off the main thread and, on success, applies the saved language before opening
 * MainActivity. Social sign-in hands the provider's profile to a follow-up screen as extras and
 * leaves this screen open.
 */
package com.zenvarel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.net.Api;
import com.zenvarel.utils.ValidationUtil;

import signin.SocialSignIn;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    Api api;
    ValidationUtil validationUtil;
    EditText etEmail, etPassword;
    Button btnLogin, btnSocialA, btnSocialB;
    TextView tvSignUp, tvForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new Api(this);
        if (api.isLogin) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Return before setContentView, since on this path the views below are never inflated.
            return;
        }
        setContentView(R.layout.activity_login);
        validationUtil = new ValidationUtil();
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSocialA = (Button) findViewById(R.id.btnSocialA);
        btnSocialB = (Button) findViewById(R.id.btnSocialB);
        tvSignUp = (TextView) findViewById(R.id.tvSignUp);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        btnLogin.setOnClickListener(this);
        btnSocialA.setOnClickListener(this);
        btnSocialB.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvSignUp:
                startActivity(new Intent(this, SignupActivity.class));
                // Sign-up replaces this screen, while forgot password keeps it on the stack so
                // back returns to the form.
                finish();
                break;
            case R.id.tvForgotPassword:
                startActivity(new Intent(this, ForgotPassActivity.class));
                break;
            case R.id.btnSocialA:
                social("A", SocialMediaActivity.class);
                break;
            case R.id.btnSocialB:
                social("B", SignUpWithSocialMediaActivity.class);
                break;
        }
    }

    /**
     * provider picks the account in SocialSignIn, and screen is the activity that receives its
     * name, email and id as extras: "A" goes to SocialMediaActivity and "B" to
     * SignUpWithSocialMediaActivity.
     */
    private void social(String provider, Class<?> screen) {
        SocialSignIn.Profile p = SocialSignIn.signIn(provider);
        // provider A accounts are made with the password "1234"; checkout asks for the saved sign-in password
        api.pref.save("isLineLogin", "A".equals(provider));
        Intent intent = new Intent(this, screen);
        intent.putExtra("name", p.name);
        intent.putExtra("email", p.email);
        intent.putExtra("id", p.id);
        startActivity(intent);
    }

    private void login() {
        String email = etEmail.getText().toString().trim();
        // The email is trimmed but the password is sent exactly as typed; isNULL still rejects a
        // password made only of spaces.
        String password = etPassword.getText().toString();
        // Old errors are cleared first so only the field that fails this time is marked. The email
        // check runs first and returns, so at most one field is marked.
        etEmail.setError(null);
        etPassword.setError(null);
        if (!validationUtil.isEmailValid(email)) {
            etEmail.setError(getString(R.string.enter_valid_email));
            return;
        }
        if (validationUtil.isNULL(password)) {
            etPassword.setError(getString(R.string.invalid_password));
            return;
        }
        api.isShowInternetAlert = false;
        if (api.checkInternet()) {
            new Task(email, password).execute();
        }
    }

    private class Task extends AsyncTask<Void, Void, Boolean> {
        String email, password;

        Task(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api.pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            api.rpc.setCommanConfig();
            if (!api.login(email, password).status) {
                return false;
            }
            // A successful password login clears any flag left by an earlier provider A sign-in.
            api.pref.save("isLineLogin", false);
            // The details are loaded here, on the background thread, before onPostExecute reads
            // "lang" from the preferences.
            api.getUserDetails();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            api.pDialog.dissmiss();
            if (ok) {
                ChangeLanguage.setLanguage(LoginActivity.this, api.pref.load("lang", "th"));
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            } else {
                // Any false login status ends in this one toast.
                api.alertUtils.showToast(LoginActivity.this, R.string.invalid_password_email, Toast.LENGTH_LONG);
            }
        }
    }
}
