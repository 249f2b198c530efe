/*
 * Lets a user request a password reset by email. A tap on the send button checks the address
 * format and the connection, then runs Task, which calls the forgot-password request through Api
 * in the background and reports the outcome in a toast. The Api built in onCreate supplies the
 * progress dialog, the toast helper and the network call, and the click handler and Task both use
 * it, so it must exist before the button can be used.
 */
package com.zenvarel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvarel.net.Api;
import com.zenvarel.net.pojo.ObjectResponse;
import com.zenvarel.user.ForgotPasswordResponse;
import com.zenvarel.utils.ValidationUtil;

public class ForgotPassActivity extends AppCompatActivity {
    Api api;
    Button btnSend;
    EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        api = new Api(this);
        etEmail=(EditText)findViewById(R.id.etEmail);
        btnSend=(Button)findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email=etEmail.getText().toString();
                // An address that fails validation never reaches the network; the user only gets
                // the toast in the else branch.
                if (new ValidationUtil().isEmailValid(email)) {
                    api.isShowInternetAlert = false;
                    if (api.checkInternet()) {
                        new Task(email).execute();
                    }

                } else {
                    api.alertUtils.showToast(ForgotPassActivity.this, R.string.enter_valid_email, Toast.LENGTH_SHORT);
                }
            }
        });
    }


    /**
     * Carries the typed address into the background call. onPreExecute and onPostExecute run on
     * the main thread, so the progress dialog is shown before the request starts and dismissed
     * before the result toast appears.
     */
    private class Task extends AsyncTask<Void, Void, ObjectResponse<ForgotPasswordResponse>> {
        String email="";

        public Task(String email) {
            this.email=email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api.pDialog.show();
        }

        @Override
        protected ObjectResponse<ForgotPasswordResponse> doInBackground(Void... voids) {
            return api.forgotPassword(email);
        }

        @Override
        protected void onPostExecute(ObjectResponse<ForgotPasswordResponse> forgotPasswordObjectResponse) {
            super.onPostExecute(forgotPasswordObjectResponse);
            api.pDialog.dissmiss();
            // A true status is shown as a prompt to check the mailbox; any other result is
            // reported as an invalid email.
            if(forgotPasswordObjectResponse.status)
            {
                api.alertUtils.showToast(ForgotPassActivity.this, R.string.check_email_account, Toast.LENGTH_LONG);
            }
            else
            {
                api.alertUtils.showToast(ForgotPassActivity.this, R.string.invalid_email, Toast.LENGTH_SHORT);
            }

        }
    }

}
