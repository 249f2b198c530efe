/*
 * Lets the user enter the server IP, port and database name, and pick a language, all kept in
 * SharedPref. If a server is already saved, the fields are prefilled and Clear is shown. Save
 * checks all three fields and reports every invalid one together. It then stores the values, sets
 * isServer to true and isLogin to false, and either starts LoginActivity when launched from the
 * splash screen or returns RESULT_OK with "is" set to true. The language choice is saved as soon
 * as the radio selection changes, independently of Save.
 */
package com.zenvarel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.utils.SharedPref;
import com.zenvarel.utils.ValidationUtil;

public class ConfigureServerActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etIp, etPort, etDB;
    private Button btnSave, btnClear, btnConfirm, btnCancel,btnCancel1;

    RadioButton rb1, rb2;
    RadioGroup radioGroup;

    TextView mTitle;

    /**
     * Set from the "isFromSplash" extra, defaulting to false; it decides whether Cancel is shown
     * and where Save leads.
     */
    private boolean isFromSplash = false;

    SharedPref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_server);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);

        pref = new SharedPref(this);
        etIp = (EditText) findViewById(R.id.etIP);
        etPort = (EditText) findViewById(R.id.etPort);
        etDB = (EditText) findViewById(R.id.etDB);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel1 = (Button) findViewById(R.id.btnCancel1);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);

        btnConfirm.setOnClickListener(this);
        btnCancel1.setOnClickListener(this);

        // Fields are prefilled only after a server has been saved once; otherwise they keep the
        // layout's initial text.
        boolean isServer = pref.load("isServer", false);
        if (isServer) {
            String ip = pref.load("server_ip", "");
            String port = pref.load("server_port", "");
            String db = pref.load("server_db", "");
            etIp.setText(ip);
            etPort.setText(port);
            etDB.setText(db);
            btnClear.setVisibility(View.VISIBLE);
        }
        // Cancel is hidden on first setup from the splash screen. Elsewhere it returns
        // RESULT_CANCELED with "is" set to false, so the caller can tell nothing changed.
        if (!isFromSplash) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("is", false);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        }
        // Clear empties only the fields; the stored values stay until a later Save overwrites
        // them.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etIp.setText("");
                etPort.setText("");
                etDB.setText("");
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the password form, every check runs regardless of earlier failures, so
                // several fields can show errors and toasts in one click.
                boolean isOk = true;
                ValidationUtil validationUtil = new ValidationUtil();
                etIp.setError(null);
                etPort.setError(null);
                etDB.setError(null);
                String ip = etIp.getText().toString();
                if (!validationUtil.isIPValid(ip)) {
                    isOk = false;
                    etIp.setError("Invalid IP address");
                    Toast.makeText(ConfigureServerActivity.this, "Invalid IP address", Toast.LENGTH_SHORT).show();
                }
                // Starting at 0 sends unparseable text into the range check below: "abc", an empty
                // field, or "99999999999", which overflows int, all end as 0 and are rejected.
                // "70000" parses but exceeds 65535, while "8069" passes.
                int port = 0;
                try {
                    port = Integer.parseInt(etPort.getText().toString());
                } catch (Exception e) {
                }
                if (port < 1 || port > 65535) {
                    isOk = false;
                    etPort.setError("Invalid Port");
                    Toast.makeText(ConfigureServerActivity.this, "Invalid Port", Toast.LENGTH_SHORT).show();
                }
                String db = etDB.getText().toString();
                if (validationUtil.isNULL(db)) {
                    isOk = false;
                    etDB.setError("Invalid Database");
                    Toast.makeText(ConfigureServerActivity.this, "Invalid Database", Toast.LENGTH_SHORT).show();
                }

                if (isOk) {
                    pref.save("server_ip", ip);
                    // The port is saved from the parsed int, so an entry of "08069" is stored as
                    // "8069".
                    pref.save("server_port", "" + port);
                    pref.save("server_db", db);
                    pref.save("isServer", true);
                    pref.save("isLogin", false); //Reset login every time
                    // From the splash screen, Save opens the login screen and finishes without a
                    // result. Otherwise it returns RESULT_OK to the caller with "is" set to true.
                    if (isFromSplash) {
                        startActivity(new Intent(ConfigureServerActivity.this, LoginActivity.class));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("is", true);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb1 and rb2 map to a language; any other id saves nothing. The choice
                // persists even if the user later cancels without saving.
                switch (checkedId) {
                    case R.id.rb1:
                        pref.save("lang", "en");
                        break;
                    case R.id.rb2:
                       pref.save("lang", "th");
                        break;


                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        // Both buttons just finish without calling setResult, so the caller receives the default
        // RESULT_CANCELED with no "is" extra.
        switch (v.getId()) {
                 case R.id.btnCancel1:
                finish();
                break;
            case R.id.btnConfirm:
                finish();
                break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
