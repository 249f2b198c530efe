/*
 * Drives the cart screen through helpers that write products straight into the local cart table,
 * open the cart from the drawer and start checkout. The tests check line display and total
 * arithmetic, that quantities survive the list recycling its rows, and that checkout accepts only
 * the current sign-in password. That password check covers a social sign-in account before and
 * after a password change. addToCart looks products up through main.api, so it can run only after
 * signIn has returned a MainActivity.
 */
package com.zenvarel;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvarel.model.SearchPartnoBean;
import com.zenvarel.user.CartFragment;
import com.zenvarel.user.ProductBySearch;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CartTest extends AppRun {
    /** Puts the product with this part number into the cart as SearchByPartNoFragment2 stores its picks. */
    static void addToCart(MainActivity main, String partNo, int qty) {
        // Takes the first search hit; get(0) throws if the search finds nothing, so only part
        // numbers the server knows can be added.
        ProductBySearch p = main.api.getSparepartBySearch(false, partNo).records.get(0);
        SearchPartnoBean b = new SearchPartnoBean();
        b.id = p.id;
        b.part_number = p.part_number;
        b.name = p.name;
        b.price = p.price;
        // sugg_qty becomes the line's starting quantity, as the "2" read back from etQty later
        // shows.
        b.sugg_qty = qty;
        b.currency_symbol = p.currency_symbol;
        b.image = p.image;
        ArrayList<SearchPartnoBean> picks = new ArrayList<>();
        picks.add(b);
        main.api.db.insertCart(picks);
        // The insert bypasses the screens, so the cart count badge is refreshed by hand.
        main.setCartCount();
    }

    static CartFragment openCart(MainActivity main) {
        open(main, R.id.nav_my_cart);
        waitUntil(() -> shown(main) instanceof CartFragment);
        return (CartFragment) shown(main);
    }

    /** Taps the cart's confirm button and enters the password in its dialog. */
    static Dialog checkOut(MainActivity main, String password) {
        openCart(main).getView().findViewById(R.id.btnConfirmdownload).performClick();
        // getLatestDialog returns the most recently created dialog, so this relies on the confirm
        // tap opening the password dialog at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    @Test
    public void cartShowsLinesAndChangesTotals() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        addToCart(main, "AM-F100", 2);
        addToCart(main, "ZV-1103", 1);
        // Opens the cart from the header cart icon rather than the drawer, which openCart uses.
        main.rel_cart.performClick();
        waitUntil(() -> shown(main) instanceof CartFragment);
        CartFragment cart = (CartFragment) shown(main);
        View root = cart.getView();
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv);
        // AM-F100 was added first but sorts second, so ZV-1103 (here called plug) is row 0.
        View plug = rv.getChildAt(0), filter = rv.getChildAt(1);   // rows by product id
        assertEquals("Oil Filter Standard", text(filter, R.id.tvName));
        assertEquals("AM-F100", text(filter, R.id.tvPartNo));
        assertEquals("฿140.0", text(filter, R.id.tvPrice));
        assertEquals("2", text(filter, R.id.etQty));
        waitUntil(() -> ((ImageView) filter.findViewById(R.id.ivImage)).getDrawable() instanceof BitmapDrawable);
        // 375.00 = 2 × 140.00 for the filter + 95.00 for the plug line at quantity 1; totals show
        // two decimals while unit prices show one.
        assertEquals("฿375.00", text(root, R.id.tvTotal));

        filter.findViewById(R.id.ivAdd).performClick();
        // The plug line is already at 1 and minus leaves it there, so only the filter's plus
        // counts: 3 × 140 + 95 = 515.
        plug.findViewById(R.id.ivRemove).performClick();
        assertEquals("1", text(plug, R.id.etQty));
        assertEquals("฿515.00", text(root, R.id.tvTotal));
        ((EditText) plug.findViewById(R.id.etQty)).setText("4");
        assertEquals("฿800.00", text(root, R.id.tvTotal));

        plug.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row goes away after the dialog's confirm, so the count is waited for; the remaining
        // total is 3 × 140 = 420.
        waitUntil(() -> rv.getChildCount() == 1);
        assertEquals("฿420.00", text(root, R.id.tvTotal));

        // The menu's delete-all asks in a custom dialog, whose yes button empties the cart table.
        cart.onOptionsItemSelected(new RoboMenuItem(R.id.delete_cart));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(main.api.db.getCarts().isEmpty());
        // With no lines left, the confirm button is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.btnConfirmdownload).getVisibility());
    }

    @Test
    public void scrollingALongCartKeepsEachQuantity() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        // Seven lines with quantities 2 to 8, more than fit on screen, so scrolling reuses row
        // views.
        String[] parts = {"ZV-1101", "ZV-1102", "ZV-1103", "ZV-1104", "ZV-1201", "ZV-1202", "ZV-1203"};
        for (int i = 0; i < parts.length; i++) addToCart(main, parts[i], i + 2);
        RecyclerView rv = (RecyclerView) openCart(main).getView().findViewById(R.id.rv);
        // Scrolling far down and back rebinds recycled rows; a row that wrote another line's
        // quantity into the table would break the checks below.
        rv.scrollBy(0, 5000);
        rv.scrollBy(0, -5000);
        assertEquals("2", text(rv.getChildAt(0), R.id.etQty));
        // Reads each line's stored qty joined in table order; it must still read 2,3,...,8 after
        // the scrolling.
        assertEquals("2,3,4,5,6,7,8", main.api.db.getString("select group_concat(qty) from cart", null));
    }

    @Test
    public void checkoutTakesOnlyTheSignInPassword() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        addToCart(main, "AM-F100", 1);
        // "1234" is not the password of the account signed in above, so the dialog stays open and
        // shows incorrect_password.
        Dialog dialog = checkOut(main, "1234");
        assertEquals(main.getString(R.string.incorrect_password), text(dialog.getWindow().getDecorView(), R.id.txt_message));
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // social sign-in A: the account's password is "1234" until the user changes it
        AccountTest.logOut(main);
        // The social account below accepts "1234", so its checkout closes the dialog and moves on
        // to ConfirmProcessToCheckOut.
        MainActivity social = AccountTest.social("A", "co");
        addToCart(social, "AM-F100", 1);
        assertFalse(checkOut(social, "1234").isShowing());
        next(social, ConfirmProcessToCheckOut.class);
        open(social, R.id.nav_change_password);
        // Changes the password from 1234 to new5, after which the old password must be refused.
        ProfileTest.handBack(social, ProfileTest.changePassword(social, "1234", "new5", "new5"));
        open(social, R.id.nav_my_home);
        addToCart(social, "AM-F100", 1);
        // With the old password the dialog stays open; only new5 lets the checkout through.
        dialog = checkOut(social, "1234");
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edt_password)).setText("new5");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // A successful checkout empties the cart table, which happens after the tap returns, hence
        // the wait.
        waitUntil(() -> social.api.db.getCarts().isEmpty());
    }
}
