/*
 * Robolectric tests of the Edit profile and Change password screens, opened from the drawer header
 * or from Edit profile itself. Helpers open a screen with next, fill fields with type, change
 * spinners with pick and read everything back through shown. Robolectric does not pass a finished
 * activity's result to its opener, so handBack does it, and orderHistoryLoads then proves later
 * server calls still succeed with the new password. Saving a profile passes through ChangeLanguage
 * to a new MainActivity, which later steps must use.
 */
package com.zenvarel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zenvarel.user.OrderHistoryFragment;
import com.zenvarel.utils.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.zenvarel.AccountTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile and change password, from the drawer. */
public class ProfileTest extends AppRun {
    // a 3x2 PNG, unlike the seeded 32x32 picture
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";

    /** The fields' texts and the spinners' choices, joined with "|". */
    static String shown(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            View v = a.findViewById(id);
            // A Spinner gives its selected item's text and any other id must be an EditText, or
            // the cast fails; e.g. etCity and spCountry give "Johor Bahru|Malaysia".
            b.append(b.length() > 0 ? "|" : "").append(v instanceof Spinner ? ((Spinner) v).getSelectedItem() : ((EditText) v).getText());
        }
        return b.toString();
    }

    static int pictureWidth(View image) {
        // The bitmap's width tells the picked 3-pixel picture from the seeded 32-pixel one.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
    }

    /** Opens Edit profile from the drawer header and waits for its lists. */
    static EditProfileActivity editProfile(MainActivity main) {
        nav(main).getHeaderView(0).findViewById(R.id.tvEditProfile).performClick();
        EditProfileActivity edit = next(main, EditProfileActivity.class);
        // The language list is filled last, so once it has an adapter settle lets the remaining
        // loads finish.
        waitUntil(() -> ((Spinner) edit.findViewById(R.id.spLang)).getAdapter() != null);
        settle();
        return edit;
    }

    static void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        settle();
    }

    @Test
    public void editProfileSavesChangedFieldsAndPicture() throws Exception {
        EditProfileActivity edit = editProfile(signIn(EMAIL, PASSWORD));
        assertEquals("Nara Demo|12 Example Road|Unit 4B|Bangkok|10110|020000001|0800000001|http://www.example.com|Thailand|Bangkok|English",
                shown(edit, R.id.etYourName, R.id.etAddress, R.id.etAddress2, R.id.etCity, R.id.etZip, R.id.etPhone,
                        R.id.etMobile, R.id.etWebSite, R.id.spCountry, R.id.spState, R.id.spLang));

        type(edit, R.id.etYourName, "Nara Changed", R.id.etCity, "Johor Bahru");
        // Positions in the lists: these come back below as Malaysia, Selangor and Thai.
        pick(edit, R.id.spCountry, 2);
        pick(edit, R.id.spState, 1);
        pick(edit, R.id.spLang, 1);
        File png = new File(edit.getCacheDir(), "pick.png");
        Files.write(png.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        // The picture file is handed over as a picked-image result directly, without any real
        // picker.
        edit.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        edit.findViewById(R.id.btnSaveChanged).performClick();
        // Saving goes through ChangeLanguage to a new MainActivity; choosing Thai stores "th".
        MainActivity main = next(next(edit, ChangeLanguage.class), MainActivity.class);
        assertEquals("th", new SharedPref(main).load("lang", ""));
        assertEquals("Nara Changed", headerName(main));
        assertEquals(3, pictureWidth(nav(main).getHeaderView(0).findViewById(R.id.iv_profile)));

        edit = editProfile(main);
        // Reopening shows that the edits were saved and loaded again, not just left in the old
        // form.
        assertEquals("Johor Bahru|Malaysia|Selangor|Thai", shown(edit, R.id.etCity, R.id.spCountry, R.id.spState, R.id.spLang));
        assertEquals(3, pictureWidth(edit.findViewById(R.id.ivProfile)));
    }

    /** Fills and submits the change-password form. */
    static ChangePasswordActivity changePassword(Activity from, String old, String pw, String confirm) {
        ChangePasswordActivity cp = next(from, ChangePasswordActivity.class);
        type(cp, R.id.etPassword, old, R.id.etNewPassword, pw, R.id.etConfiNewPassword, confirm);
        cp.findViewById(R.id.btnChangePass).performClick();
        return cp;
    }

    /** The finished change-password screen's result goes back to its opener. */
    static void handBack(Activity opener, ChangePasswordActivity cp) {
        waitUntil(cp::isFinishing);
        // The result goes back with the intent cp was started with, as its opener would have
        // received it.
        shadowOf(opener).receiveResult(cp.getIntent(), shadowOf(cp).getResultCode(), shadowOf(cp).getResultIntent());
    }

    /** A later server call made by the main screen: order history loads. */
    static void orderHistoryLoads(MainActivity main) {
        // Reset so that a null toast text below means no toast appeared during this load.
        ShadowToast.reset();
        open(main, R.id.nav_order_history);
        // Stops on either a loaded list or any toast, so a failing request ends the wait instead
        // of hanging.
        waitUntil(() -> {
            Fragment f = shown(main);
            return f instanceof OrderHistoryFragment && ((RecyclerView) f.getView().findViewById(R.id.rv)).getAdapter() != null
                    || ShadowToast.getLatestToast() != null;
        });
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordFromTheDrawer() {
        MainActivity main = social("B", "cp1");
        open(main, R.id.nav_change_password);
        // A wrong old password is rejected with the invalid-old-password toast.
        ChangePasswordActivity cp = changePassword(main, "wrong", "new1", "new1");
        toast(R.string.invalid_old_password);
        // The old password is now right, but the confirmation new2 differs from the new password
        // new1 still in the form.
        type(cp, R.id.etPassword, "ID-cp1", R.id.etConfiNewPassword, "new2");
        cp.findViewById(R.id.btnChangePass).performClick();
        toast(R.string.confirm_password_not_match);
        type(cp, R.id.etConfiNewPassword, "new1");
        cp.findViewById(R.id.btnChangePass).performClick();
        handBack(main, cp);
        orderHistoryLoads(main);
        logOut(main);
        // Signing in again with new1 only works if the change reached the server.
        assertEquals("User cp1", headerName(signIn("cp1@example.com", "new1")));
    }

    @Test
    public void changePasswordFromEditProfile() {
        MainActivity main = social("B", "cp2");
        EditProfileActivity edit = editProfile(main);
        edit.findViewById(R.id.btnChangePass).performClick();
        handBack(edit, changePassword(edit, "ID-cp2", "new3", "new3"));
        // Gets past the password change before the profile save, whose result is checked below.
        orderHistoryLoads(main);
        // the account's first country and state are sent too
        pick(edit, R.id.spCountry, 1);
        pick(edit, R.id.spState, 1);
        edit.findViewById(R.id.btnSaveChanged).performClick();
        edit = editProfile(next(next(edit, ChangeLanguage.class), MainActivity.class));
        // Position 1 in each list is the account's first country and state, and that is what was
        // saved.
        assertEquals("Thailand|Chiang Mai", shown(edit, R.id.spCountry, R.id.spState));
    }
}
