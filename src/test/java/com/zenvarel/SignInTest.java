/*
 * Sign-in checks. A good sign-in puts a non-empty user name in the drawer header. A wrong password
 * shows the invalid_password_email toast and starts no activity.
 */
package com.zenvarel;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppRun {
    @Test
    public void signInShowsTheUserInTheDrawer() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        TextView name = (TextView) nav.getHeaderView(0).findViewById(R.id.tvUserName);
        assertTrue(name.getText().length() > 0);
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() {
        LoginActivity login = start();
        ((EditText) login.findViewById(R.id.etEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // Waits until any toast appears before reading its text.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.invalid_password_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
