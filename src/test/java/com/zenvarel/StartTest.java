/*
 * Entry checks: start() lands on the login form with its three inputs visible. Once signed in,
 * next(start(), MainActivity.class) expects the main screen instead.
 */
package com.zenvarel;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppRun {
    @Test
    public void splashOpensTheLoginScreen() {
        LoginActivity login = start();
        assertEquals(View.VISIBLE, login.findViewById(R.id.etEmail).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etPassword).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainScreen() {
        signIn(EMAIL, PASSWORD);
        next(start(), MainActivity.class);
    }
}
