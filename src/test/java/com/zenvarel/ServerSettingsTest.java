/*
 * Robolectric tests of the server settings screen opened from the drawer. openSettings and save
 * are the steps a user takes. The first test saves the address of a second StubServer and logs in
 * again. It then stops that server and expects the next login to fail, which shows the saved
 * address stays in use. The second test checks that all three fields are refused together and that
 * the language radio buttons write "th" or "en" to the shared preferences.
 */
package com.zenvarel;

import android.app.Activity;
import android.widget.EditText;

import com.zenvarel.utils.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerSettingsTest extends AppRun {
    static ConfigureServerActivity openSettings(MainActivity main) {
        open(main, R.id.nav_settings);
        return next(main, ConfigureServerActivity.class);
    }

    static void save(Activity a, String ip, String port, String db) {
        type(a, R.id.etIP, ip, R.id.etPort, port, R.id.etDB, db);
        a.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void savedAddressIsWhatTheAppTalksToAfterLoggingInAgain() throws Exception {
        // Started on port 0; the port it actually listens on is read back with getPort() for the
        // address that gets saved.
        StubServer other = StubServer.start(0);
        MainActivity main = signIn(EMAIL, PASSWORD);
        ConfigureServerActivity settings = openSettings(main);
        save(settings, "127.0.0.1", "" + other.getPort(), "zenvarel");
        assertTrue(settings.isFinishing());
        ShadowActivity shadow = shadowOf(settings);
        // Robolectric does not deliver the settings activity's result to main, so the test hands
        // it over. Main then goes on to the login screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        LoginActivity login = next(main, LoginActivity.class);
        logIn(login, EMAIL, PASSWORD);
        main = next(login, MainActivity.class);
        // Stopping the newly saved server makes the next login fail. That only happens if the app
        // uses the saved address and not the original server.
        other.stop();
        open(main, R.id.nav_log_out);
        login = next(main, LoginActivity.class);
        logIn(login, EMAIL, PASSWORD);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // A failed connection shows the same invalid_password_email toast as a wrong password, and
        // no activity follows.
        assertEquals(login.getString(R.string.invalid_password_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void invalidSettingsAreRefusedAndTheLanguageIsSavedAsLang() {
        ConfigureServerActivity settings = openSettings(signIn(EMAIL, PASSWORD));
        // 300 is outside the 0 to 255 range of an IPv4 octet, port 0 is refused, and an empty
        // database name is refused; each field gets its own error.
        save(settings, "300.1.1.1", "0", "");
        assertEquals("Invalid IP address", ((EditText) settings.findViewById(R.id.etIP)).getError().toString());
        assertEquals("Invalid Port", ((EditText) settings.findViewById(R.id.etPort)).getError().toString());
        assertEquals("Invalid Database", ((EditText) settings.findViewById(R.id.etDB)).getError().toString());
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        // The refused save leaves the stored server_port as the running server's port and keeps
        // the screen open.
        assertEquals("" + server.getPort(), pref.load("server_port", ""));
        assertTrue(!settings.isFinishing());
        // The radio buttons save the language at once, without Save, under the key "lang".
        settings.findViewById(R.id.rb2).performClick();
        assertEquals("th", pref.load("lang", ""));
        settings.findViewById(R.id.rb1).performClick();
        assertEquals("en", pref.load("lang", ""));
    }
}
