/*
 * Changes the user's password from a form with old, new and confirm fields. A click on the button
 * clears old errors and then runs the checks in a fixed order, stopping at the first failure: old
 * password present, old password equal to api.rpc.password, new password present, confirmation
 * present, and new equal to confirmation. Each failure shows a toast and marks the field. When
 * every check passes, Task sends the saved login email and the new password through
 * Api.changePassword off the main thread. On true it stores the password, returns RESULT_OK and
 * finishes. On false it stays open silently.
 */
package com.zenvarel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.net.Api;
import com.zenvarel.utils.ValidationUtil;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    EditText etPassword, etNewPassword, etConfiNewPassword;

    Button btnChangePass;

    /**
     * Built in onCreate with this activity, it supplies the toast helper, the stored rpc password,
     * preferences and the progress dialog that the click handler and Task rely on.
     */
    Api api;
    ValidationUtil validationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        etPassword = (EditText) findViewById(R.id.etPassword);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etConfiNewPassword = (EditText) findViewById(R.id.etConfiNewPassword);
        btnChangePass = (Button) findViewById(R.id.btnChangePass);
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        validationUtil = new ValidationUtil();
        api = new Api(this);

        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etPassword.setError(null);
                etNewPassword.setError(null);
                etConfiNewPassword.setError(null);

                boolean isOk = true;

                String oldPass = etPassword.getText().toString();
                if (validationUtil.isNULL(oldPass)) {
                    isOk = false;
                    api.alertUtils.showToast(ChangePasswordActivity.this, R.string.invalid_old_password, Toast.LENGTH_SHORT);
                    // Any exception from setting the field error is swallowed, so the toast
                    // already shown is the only feedback in that case.
                    try {
                        etPassword.setError(getString(R.string.invalid));
                    } catch (Exception e) {
                    }
                }
                // The isOk guard stops an empty old password from also failing this comparison, so
                // the user sees one toast rather than two.
                if (isOk && !oldPass.contentEquals(api.rpc.password)) {
                    isOk = false;
                    api.alertUtils.showToast(ChangePasswordActivity.this, R.string.invalid_old_password, Toast.LENGTH_SHORT);
                    try {
                        etPassword.setError(getString(R.string.invalid));
                    } catch (Exception e) {
                    }
                }

                String newPass = etNewPassword.getText().toString();
                if (isOk && validationUtil.isNULL(newPass)) {
                    isOk = false;
                    api.alertUtils.showToast(ChangePasswordActivity.this, R.string.invalid_new_password, Toast.LENGTH_SHORT);
                    try {
                        etNewPassword.setError(getString(R.string.invalid));
                    } catch (Exception e) {
                    }
                }

                String confPass = etConfiNewPassword.getText().toString();
                if (isOk && validationUtil.isNULL(confPass)) {
                    isOk = false;
                    api.alertUtils.showToast(ChangePasswordActivity.this, R.string.invalid_confirm_password, Toast.LENGTH_SHORT);
                    try {
                        etConfiNewPassword.setError(getString(R.string.invalid));
                    } catch (Exception e) {
                    }
                }
                // For example, "abc1" against "abc2" fails here and marks the confirmation field
                // with the not_match text rather than invalid.
                if (isOk && !newPass.contentEquals(confPass)) {
                    isOk = false;
                    api.alertUtils.showToast(ChangePasswordActivity.this, R.string.confirm_password_not_match, Toast.LENGTH_SHORT);
                    try {
                        etConfiNewPassword.setError(getString(R.string.not_match));
                    } catch (Exception e) {
                    }
                }

                if (isOk) {
                    new Task(newPass).execute();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    private class Task extends AsyncTask<Void, Void, Boolean> {
        String email;
        String password;

        Task(String pass) {
            this.password = pass;
            // The email is read once, when the task is built on the UI thread; if "login_email"
            // was never saved, an empty string is sent.
            email = api.pref.load("login_email", "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api.pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return api.changePassword(email, password);
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            api.pDialog.dissmiss();
            // A false result dismisses the dialog and leaves the fields as typed, with no message.
            if (s) {
                // The new password is written only to the "password" preference; api.rpc.password,
                // which the old-password check reads, is not updated here.
                api.pref.save("password", password);
                setResult(RESULT_OK);
                finish();
            }

        }
    }

}
