/*
 * Drives the login screen end to end. Each test starts LoginActivity, moves from screen to screen
 * with next and fills fields with type. It then checks the result by toast text, by field errors
 * or by the user name in the drawer header. social swaps in a provider identity through system
 * properties before clicking the provider's button.
 */
package com.zenvarel;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvarel.utils.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, forgotten password and the two social sign-ins, from the login screen. */
public class AccountTest extends AppRun {
    /** Waits for a toast, checks it and clears it. */
    static void toast(int res) {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
        // Resetting means the next toast call waits for a new toast instead of matching this one
        // again.
        ShadowToast.reset();
    }

    static NavigationView nav(MainActivity main) {
        return (NavigationView) main.findViewById(R.id.nav_view);
    }

    static String headerName(MainActivity main) {
        return ((TextView) nav(main).getHeaderView(0).findViewById(R.id.tvUserName)).getText().toString();
    }

    static void logOut(MainActivity main) {
        open(main, R.id.nav_log_out);
    }

    /** Provider A or B hands the login screen a fresh identity; returns the main screen reached. */
    static MainActivity social(String provider, String tag) {
        // The properties are keyed by provider, so A and B tests set identities independently, and
        // the tag makes name, email and id distinct per test.
        System.setProperty("signin." + provider + ".name", "User " + tag);
        System.setProperty("signin." + provider + ".email", tag + "@example.com");
        System.setProperty("signin." + provider + ".id", "ID-" + tag);
        LoginActivity login = start();
        login.findViewById(provider.equals("A") ? R.id.btnSocialA : R.id.btnSocialB).performClick();
        Class<? extends Activity> screen = provider.equals("A") ? SocialMediaActivity.class : SignUpWithSocialMediaActivity.class;
        // Either provider passes through its own screen and then ChangeLanguage before
        // MainActivity.
        return next(next(next(login, screen), ChangeLanguage.class), MainActivity.class);
    }

    private SignupActivity signup(String name, String email, String phone, String pw, String confirm) {
        LoginActivity login = start();
        login.findViewById(R.id.tvSignUp).performClick();
        SignupActivity s = next(login, SignupActivity.class);
        type(s, R.id.etYourName, name, R.id.etEmail, email, R.id.edtPhoneNo, phone, R.id.etPassword, pw, R.id.etConfiPassword, confirm);
        s.findViewById(R.id.btnSignIn).performClick();
        return s;
    }

    /** Types prefix + the code the app was sent (and the stand-in logged) into the OTP dialog and sends it. */
    private void enterCode(SignupActivity s, String prefix) {
        // The wait checks for the OTP field, not just for any dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.Edt_Otp) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.Edt_Otp)).setText(prefix + s.Otp);
        // With a non-empty prefix the typed code differs from s.Otp, which is how the wrong-code
        // test gets it refused.
        d.findViewById(R.id.btn_sendOtp).performClick();
    }

    @Test
    public void signUpWithTheCodeMakesAnAccountThatSignsIn() {
        SignupActivity s = signup("New Person", "new@example.com", "0812345678", "secret1", "secret1");
        enterCode(s, "");
        Activity_Password p = next(s, Activity_Password.class);
        // This password differs from the one on the sign-up form, so the final sign-in proves the
        // second screen is the one that sets it.
        type(p, R.id.etPassword, "secret2", R.id.etConfiPassword, "secret2");
        p.findViewById(R.id.btnSignIn).performClick();
        next(p, LoginActivity.class);
        toast(R.string.sign_up_done);
        // The header name matching the sign-up name shows the new account's profile was loaded.
        assertEquals("New Person", headerName(signIn("new@example.com", "secret2")));
    }

    @Test
    public void wrongCodeIsRefused() {
        SignupActivity s = signup("Other Person", "other@example.com", "0812345679", "secret1", "secret1");
        enterCode(s, "x");
        toast(R.string.otperror);
        // No started activity means a refused code keeps the user on the sign-up screen.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void signUpFormChecks() {
        SignupActivity s = signup("", "a@example.com", "0812345670", "one", "two");
        // Both problems are reported from one click: the name field error and the mismatch toast.
        assertEquals(s.getString(R.string.invalid_name), ((EditText) s.findViewById(R.id.etYourName)).getError());
        toast(R.string.confirm_password_not_match);
        assertNull(shadowOf(s).getNextStartedActivity());
        // an empty phone is marked, and the server's refusal leads on to the password screen
        s = signup("Name", "b@example.com", "", "one", "one");
        assertEquals(s.getString(R.string.invalid_phoneno), ((EditText) s.findViewById(R.id.edtPhoneNo)).getError());
        next(s, Activity_Password.class);
        toast(R.string.otpmsg);
    }

    /** Known email: a new password is sent (demo's password changes, so no other test here signs in as demo). */
    @Test
    public void forgotPassword() {
        LoginActivity login = start();
        login.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPassActivity f = next(login, ForgotPassActivity.class);
        // emails and replies line up by index: unknown address, malformed text, then the known
        // account last, since that one changes its password.
        String[] emails = {"nobody@example.com", "not an email", EMAIL};
        int[] replies = {R.string.invalid_email, R.string.enter_valid_email, R.string.check_email_account};
        for (int i = 0; i < 3; i++) {
            type(f, R.id.etEmail, emails[i]);
            f.findViewById(R.id.btnSend).performClick();
            toast(replies[i]);
        }
    }

    @Test
    public void socialSignInA() {
        MainActivity main = social("A", "sa");
        assertEquals("User sa", headerName(main));
        // Provider A leaves isLineLogin set to true.
        assertTrue(new SharedPref(main).load("isLineLogin", false));
        // a second time the account exists and the sign-in still goes through
        logOut(main);
        assertEquals("User sa", headerName(social("A", "sa")));
    }

    @Test
    public void socialSignInB() {
        MainActivity main = social("B", "sb");
        assertEquals("User sb", headerName(main));
        // Loading with default true shows the flag was actually saved as false, not merely
        // missing.
        assertEquals(false, new SharedPref(main).load("isLineLogin", true));
    }
}
