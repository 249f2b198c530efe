/*
 * Routes the app into the main screen with the saved language applied, first refreshing the
 * signed-in user's details when needed. onCreate picks one of two paths. With a login, a working
 * connection and no isFromEditProfile extra, Task shows the progress dialog, loads the details in
 * the background and then calls goOn. Otherwise goOn runs at once. goOn reads "lang" only after
 * that load, so a language fetched with the profile takes effect.
 */
package com.zenvarel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenvarel.net.Api;

import java.util.Locale;

public class ChangeLanguage extends AppCompatActivity {
    Api api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new Api(this);
        // after a social sign-in the profile (prefs user_detail, lang) is not loaded yet
        api.isShowInternetAlert = true;
        if (!getIntent().getBooleanExtra("isFromEditProfile", false) && api.isLogin && api.checkInternet()) {
            new Task().execute();
        } else {
            goOn();
        }
    }

    private void goOn() {
        setLanguage(this, api.pref.load("lang", "th"));
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back from MainActivity
        // cannot return to login or to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // as SplashScreen.setLanguage, for the app's resources too
    public static void setLanguage(Context context, String languageToLoad) {
        Locale locale = new Locale(languageToLoad);
        // The default locale is set too, so code that formats with Locale.getDefault follows the
        // chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Resources res = context.getApplicationContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
        res = context.getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private class Task extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api.pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            api.getUserDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            api.pDialog.dissmiss();
            goOn();
        }
    }
}
