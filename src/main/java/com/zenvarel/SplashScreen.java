/*
 * Shows a splash screen for two seconds, then opens the next screen and closes itself. On a run
 * where the isServer preference is false, it first stores default server host, port and database
 * preferences and marks them saved, so later runs skip this seeding. It also applies the language
 * stored under "lang", falling back to "th", to the default locale and the base context's
 * resources.
 */
package com.zenvarel;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import com.zenvarel.utils.SharedPref;

import java.security.MessageDigest;
import java.util.Locale;

public class SplashScreen extends AppCompatActivity {
    SharedPref pref;
    boolean isServer=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        pref=new SharedPref(SplashScreen.this);
        isServer=pref.load("isServer",false);
        // isServer is set in the field as well as in the preferences, so the timer below sees the
        // seeded state on this same launch.
        if(!isServer){
            pref.save("server_ip","203.0.113.20");
            pref.save("server_port","8069");
            pref.save("server_db","zenvarel");
            pref.save("isServer",true);
            isServer=true;
        }

        // Total and interval are both 2000 ms and onTick is empty, so only onFinish matters; it
        // runs once after about two seconds.
        CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(isServer)
                    startActivity(new Intent(SplashScreen.this,LoginActivity.class));
                else {
                    Intent intent = new Intent(SplashScreen.this,ConfigureServerActivity.class);
                    intent.putExtra("isFromSplash",true);
                    startActivity(intent);
                }
                // finish() runs on both paths, so going back from the next screen does not return
                // here.
                finish();

            }
        };

        countDownTimer.start();
        setLanguage();
    }


    /**
     * Runs after setContentView, so the splash layout is already inflated; the new locale affects
     * only resources looked up afterwards.
     */
    public void setLanguage() {
        String languageToLoad =pref.load("lang", "th");
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * The activity finishes only in onFinish, so back cannot cut the two-second delay short.
     */
    @Override
    public void onBackPressed() {
        // back is ignored on the splash screen
    }

    /**
     * Looks up the signing certificates of a fixed package name and computes a Base64-encoded SHA
     * digest of each one. Any exception from the lookup or the hashing is caught, and the method
     * returns quietly.
     */
    private void getKeyHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo("spellbound.zenvarel",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));

            }
        } catch (Exception e1) {
        }
    }
}
