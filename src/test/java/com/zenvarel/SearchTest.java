/*
 * Robolectric tests of the direct part-number search screen, driven as a user would drive it. A
 * test types a query and taps search, picks suggestions from the autocomplete field, and presses
 * buttons in the quantity dialog that each pick opens. The chosen rows then go to the cart. The
 * helpers read ShopRun's screen and list(), so open(R.id.nav_directsearch) must run before them.
 * pick and press always act on whatever ShadowDialog reports as the latest dialog, so a dialog has
 * to be opened before its buttons are pressed. The barcode tests pass intents by hand between the
 * main activity, BarcodeScanActivity and the camera request.
 */
package com.zenvarel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvarel.model.SearchPartnoBean;
import com.zenvarel.user.BarcodeScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 (search by part number) and 21 (barcode scan). */
public class SearchTest extends ShopRun {
    AutoCompleteTextView field() {
        return (AutoCompleteTextView) screen.findViewById(R.id.etPartNo);
    }

    /**
     * Sets the query, clicks the search button and calls settle() before returning; the tests read
     * toasts and the adapter straight after this call.
     */
    void search(String text) {
        field().setText(text);
        screen.findViewById(R.id.ibSearch).performClick();
        settle();
    }

    /** Picks a part number from the dropdown and taps a button of the quantity dialog that opens. */
    Dialog pick(String partNo, int... buttons) {
        field().setText(partNo);
        // Calls the item-click listener directly with null views and position 0 rather than
        // tapping a dropdown row. Picking AM-F110 still gives that row, although the adapter holds
        // it at position 1. So the tests rely on the listener taking the part number from the text
        // set just above, not from the position.
        field().getOnItemClickListener().onItemClick(null, null, 0, 0);
        return press(buttons);
    }

    /**
     * With no ids this only returns the latest dialog, so a test can fill its fields and then call
     * press again to click. Ids are clicked in the order given: (ivAdd, btnselect) raises the
     * quantity before confirming it.
     */
    Dialog press(int... buttons) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : buttons) dialog.findViewById(id).performClick();
        settle();
        return dialog;
    }

    SearchPartnoBean row(int i) {
        return (SearchPartnoBean) list().getItemAtPosition(i);
    }

    @Test
    public void picksOfSeveralPartsAllGoIntoTheCart() {
        open(R.id.nav_directsearch);
        // "F1" has two characters, below the four the screen requires, so a toast comes instead of
        // a search.
        search("F1");
        assertEquals(main.getString(R.string.at_least_4_digit_part_no), ShadowToast.getTextOfLatestToast());
        // The lowercase query still matches the upper-case part numbers AM-F100 and AM-F110,
        // giving two suggestions.
        search("am-f1");
        assertEquals(2, field().getAdapter().getCount());
        assertEquals("AM-F110", field().getAdapter().getItem(1));
        pick("AM-F100", R.id.btnselect);
        pick("AM-F110", R.id.btnselect);
        // Two different part numbers give two rows, and adding them writes two cart rows.
        assertEquals(2, list().getCount());
        screen.findViewById(R.id.btnAddToCart).performClick();
        assertEquals(main.getString(R.string.added_to_cart), ShadowToast.getTextOfLatestToast());
        assertEquals(2, main.api.db.getCarts().size());
        assertEquals("2", main.cartCount.getText().toString());
    }

    @Test
    public void theSamePartMergesAndARowCanBeEditedOrCleared() {
        open(R.id.nav_directsearch);
        search("am-f1");
        // ivAdd raises the dialog's quantity from its starting 1 to 2. The second pick of the same
        // part adds its default 1 to the existing row instead of making a new one, so the row
        // holds 2 + 1 = 3.
        pick("AM-F100", R.id.ivAdd, R.id.btnselect);
        pick("AM-F100", R.id.btnselect);
        assertEquals(1, list().getCount());
        assertEquals(3, row(0).sugg_qty);
        list().performItemClick(null, 0, 0);
        // Tapping the row reopens its dialog; ivRemove lowers 3 to 2 before select.
        press(R.id.ivRemove, R.id.btnselect);
        assertEquals(2, row(0).sugg_qty);
        list().performItemClick(null, 0, 0);
        // btn_clear in the row's dialog removes the row, leaving the list empty for the next pick.
        press(R.id.btn_clear);
        assertEquals(0, list().getCount());
        pick("AM-F110", R.id.btnselect);
        assertEquals("AM-F110", row(0).part_number);
    }

    @Test
    public void typedAndEditedQuantitiesReachTheListAndTheCart() {
        open(R.id.nav_directsearch);
        search("am-f1");
        ((EditText) pick("AM-F100").findViewById(R.id.etQty)).setText("4");
        press(R.id.btnselect);
        ((EditText) pick("AM-F110").findViewById(R.id.etQty)).setText("2");
        press(R.id.btnselect);
        assertEquals(4, row(0).sugg_qty);
        assertEquals(2, row(1).sugg_qty);
        list().performItemClick(null, 0, 0);
        ((EditText) press().findViewById(R.id.etQty)).setText("5");
        press(R.id.btnselect);
        assertEquals(5, row(0).sugg_qty);
        list().performItemClick(null, 1, 0);
        ((EditText) press().findViewById(R.id.etQty)).setText("");
        press(R.id.btnselect);
        screen.findViewById(R.id.btnAddToCart).performClick();
        assertEquals(main.getString(R.string.qty_must_not_0), ShadowToast.getTextOfLatestToast());
        // Reopening row 1 and selecting without typing is expected to leave AM-F110 at 2 in the
        // cart, as the last assertion checks.
        list().performItemClick(null, 1, 0);
        press(R.id.btnselect);
        screen.findViewById(R.id.btnAddToCart).performClick();
        assertEquals(5, main.api.db.getInt("select qty from cart where partno = ?", new String[]{"AM-F100"}));
        assertEquals(2, main.api.db.getInt("select qty from cart where partno = ?", new String[]{"AM-F110"}));
    }

    @Test
    public void progressDialogClosesAfterAServerError() throws Exception {
        open(R.id.nav_directsearch);
        // The port is kept so the server can be started again at the same address. It is stored
        // back in server, so the rest of the run reaches it after the deliberate failure.
        int port = server.getPort();
        server.stop();
        try {
            search("am-f1");
            // The search cannot reach the stopped server; the latest dialog, the progress one,
            // must not be left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server = StubServer.start(port);
        }
    }

    /** Taps the camera button; the scanner (a device) hands back the code. */
    void scan(String code) {
        screen.findViewById(R.id.ibCamera).performClick();
        // The request the main activity sent for a result; its intent is also used to build the
        // scanner activity.
        IntentForResult toScan = shadowOf(main).getNextStartedActivityForResult();
        BarcodeScanActivity scan = Robolectric.buildActivity(BarcodeScanActivity.class, toScan.intent).setup().get();
        // The scanner in turn asks another activity for a result. The test answers it with
        // RESULT_OK and the code in the SCAN_RESULT extra.
        IntentForResult toCamera = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).receiveResult(toCamera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        assertTrue(scan.isFinishing());
        // Robolectric does not route a finished activity's result to its caller, so the scanner's
        // result code and intent are handed to main by hand, as the answer to its original
        // request.
        shadowOf(main).receiveResult(toScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        settle();
    }

    @Test
    public void aScannedCodeOpensItsQuantityDialog() {
        open(R.id.nav_directsearch);
        // The camera permission is granted first; without it the scanner asks for it, as the last
        // test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan("AM-F100");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("AM-F100", ((TextView) dialog.findViewById(R.id.tvPartNo)).getText().toString());
        // A scanned part opens the quantity dialog with the same starting quantity of 1 as a pick.
        assertEquals("1", ((EditText) dialog.findViewById(R.id.etQty)).getText().toString());
        press(R.id.btnselect);
        // An unknown code is scanned after the first part was selected. Row 0 must still open the
        // dialog for AM-F100.
        scan("NO-SUCH-PART");
        list().performItemClick(null, 0, 0);
        assertEquals("AM-F100", ((TextView) press().findViewById(R.id.tvPartNo)).getText().toString());
    }

    @Test
    public void scanWithoutCameraPermissionAsksForIt() {
        BarcodeScanActivity scan = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        // Building the scanner without the permission makes it request it. The request code is
        // read back so the denial can be answered under the same code.
        int code = shadowOf(scan).getLastRequestedPermission().requestCode;
        scan.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(scan.getString(R.string.camera_required_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }
}
