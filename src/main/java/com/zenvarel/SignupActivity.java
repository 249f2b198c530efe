/*
 * Registers a new user with name, email, phone and password, then checks a one-time code. The
 * click handler validates the form and, when online, starts Task and stores name and email in the
 * "MyPreferance" shared preferences. Task sends the details as JSON to GetOtp. A reply of "false"
 * skips the code step and goes to Activity_Password, while any other reply is read as a JSON array
 * of result objects. Each object's message is shown in Thai or English and its otp is kept in Otp;
 * a dialog then asks for the code before opening Activity_Password.
 */
package com.zenvarel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.net.Api;
import com.zenvarel.user.SignUpInput;
import com.zenvarel.utils.ValidationUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    /**
     * Set from the otp field of each object in the server reply during onPostExecute.
     */
    String Otp="";
    private ValidationUtil validationUtil;
    Api api;
    private EditText etYourName,etEmail,etPassword,etConfiPassword,edtPhoneNo;
    private TextView tvSignIn;
    private Button btnSignIn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        api = new Api(this);

        etYourName = (EditText) findViewById(R.id.etYourName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfiPassword = (EditText) findViewById(R.id.etConfiPassword);
        edtPhoneNo = (EditText)findViewById(R.id.edtPhoneNo);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        tvSignIn = (TextView) findViewById(R.id.tvSignIn);
        validationUtil = new ValidationUtil();

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are trimmed for the checks below, while Task later receives the raw field
                // text, so any surrounding spaces reach the server.
                String getEmail = etEmail.getText().toString().trim();
                String getPass = etPassword.getText().toString().trim();
                String getConPass = etConfiPassword.getText().toString().trim();
                String getName = etYourName.getText().toString().trim();
                String phoneNo = edtPhoneNo.getText().toString().trim();
                boolean ok = true;

                // Earlier errors are cleared first, so only the problems found in this click stay
                // marked.
                etEmail.setError(null);
                etPassword.setError(null);
                etYourName.setError(null);
                etConfiPassword.setError(null);
                edtPhoneNo.setError(null);

                // Each failed check sets ok to false, but the checks keep running so every bad
                // field is marked in one pass.
                if (validationUtil.isNULL(getName)) {
                    try {
                        // The literal fallback is used only if reading the string resource throws.
                        etYourName.setError(getString(R.string.invalid_name));
                    } catch (Exception e) {
                        etYourName.setError("Invalid Name");
                    }
                    ok = false;
                }

                if (validationUtil.isNULL(getConPass)) {
                    try {
                        etConfiPassword.setError(getString(R.string.invalid_password));
                    } catch (Exception e) {
                        etConfiPassword.setError("Invalid password");
                    }
                    ok = false;
                }

                // Compares trimmed values, so "abc " and "abc" count as matching.
                if (!getConPass.equals(getPass)) {
                    api.alertUtils.showToast(SignupActivity.this, R.string.confirm_password_not_match, Toast.LENGTH_SHORT);
                    ok = false;
                }

                if (edtPhoneNo.getText().toString().equals("")){
                    try {
                        edtPhoneNo.setError(getString(R.string.invalid_phoneno));
                    } catch (Exception e) {
                        edtPhoneNo.setError("Invalid phoneno");
                    }
                }

                if (ok) {
                    // When offline, no request is sent and nothing is saved.
                    if (api.checkInternet()) {
                        new Task(etEmail.getText().toString(),etYourName.getText().toString(),edtPhoneNo.getText().toString(),etPassword.getText().toString()).execute();


                        // Saved as soon as the task starts and before the server answers, so name
                        // and email are stored even if sign-up later fails.
                        SharedPreferences sp = getSharedPreferences("MyPreferance",Context.MODE_PRIVATE);
                        SharedPreferences.Editor Ed = sp.edit();
                        Ed.putString("name",etYourName.getText().toString());
                        Ed.putString("email",etEmail.getText().toString());
                        Ed.commit();
                        Ed.apply();


                    }
                }
            }
        });
    tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                finish();
            }
        });
    }



    private class Task extends AsyncTask<Void, Void, String> {

        String email,name,phonenumber,password;

        Task(String email,String name,String phonenumber,String password)
        {
            this.email = email;
            this.name = name;
            this.phonenumber = phonenumber;
            this.password = password;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api.pDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            SignUpInput input = new SignUpInput();
            input.login = email;
            input.name =  name;
            input.phone = phonenumber;
            input.password = password;
            String json = api.gson.toJson(input);
            // The server's raw reply is passed on unchanged, and onPostExecute decides how to read
            // it.
            return api.GetOtp(json);
        }

        @Override
        protected void onPostExecute(String otp) {
            super.onPostExecute(otp);
            api.pDialog.dissmiss();
            try
            {


                // A null reply throws here and, like a malformed JSON reply, ends in the catch, so
                // no dialog appears.
                if(otp.equals("false")) {

                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.otpmsg),Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getApplicationContext(),Activity_Password.class);
                    startActivity(i);
                    finish();
                }

                else {

                    JSONArray jsonArray = new JSONArray(otp);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        boolean result = jsonObject.getBoolean("result");


                        if (!result) {

                            // Language comes from the saved "lang" preference, which defaults to
                            // "th", so the Thai message is shown unless another language has been
                            // chosen.
                            if (api.pref.load("lang", "th").equalsIgnoreCase("th")) {
                                Toast.makeText(SignupActivity.this,jsonObject.getString("messageThai"),Toast.LENGTH_SHORT).show();

                            }else {
                                Toast.makeText(SignupActivity.this,jsonObject.getString("messageEng"),Toast.LENGTH_SHORT).show();
                            }

                        }
                        else {
                            // On a true result the message is shown, every field is emptied, and
                            // focus returns to the name field.
                            if (api.pref.load("lang", "th").equalsIgnoreCase("th")) {
                                Toast.makeText(SignupActivity.this, jsonObject.getString("messageThai"),Toast.LENGTH_SHORT).show();
                                etYourName.setText("");
                                etYourName.requestFocus();
                                etEmail.setText("");
                                etPassword.setText("");
                                etConfiPassword.setText("");
                                edtPhoneNo.setText("");


                            }else {
                                Toast.makeText(SignupActivity.this, jsonObject.getString("messageEng"),Toast.LENGTH_SHORT).show();
                                etYourName.setText("");
                                etYourName.requestFocus();
                                etEmail.setText("");
                                etPassword.setText("");
                                etConfiPassword.setText("");
                                edtPhoneNo.setText("");
                            }



                        }

                        // Otp is overwritten on each pass, so when the reply holds several objects
                        // only the last one's code is checked.
                        Otp = jsonObject.getString("otp");
                        jsonObject.getString("phone");

                    }
                    // The entered code is checked against the OTP sent back by the server
                    final Dialog dialog = new Dialog(SignupActivity.this);
                    // The dialog is shown after the loop whatever each result flag was, so a false
                    // result still shows its message and then asks for a code.
                    dialog.setContentView(R.layout.otp_dialog);
                    final EditText Edt_Otp = (EditText) dialog.findViewById(R.id.Edt_Otp);
                    Button btn_sendOtp = (Button) dialog.findViewById(R.id.btn_sendOtp);

                    btn_sendOtp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Exact string match, so the entered code must equal Otp with no extra
                            // spaces.
                            if(Otp.equals(Edt_Otp.getText().toString()))
                            {

                                Intent intent = new Intent(SignupActivity.this,Activity_Password.class);
                                startActivity(intent);
                                dialog.dismiss();
                                // The dialog and this activity are both closed, so back from
                                // Activity_Password does not return to the form.
                                finish();

                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.otperror),Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.show();
                }
            }
            catch (Exception e)
            {
                // Any JSON error, missing key or null reply is only printed, and the user sees no
                // message.
                e.printStackTrace();
            }

        }

    }

}
