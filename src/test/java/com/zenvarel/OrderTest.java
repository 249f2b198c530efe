/*
 * Robolectric tests of checkout, order history and downloaded receipts against the signed-in demo
 * account. Storage writing is granted before each test, and receipts are checked by opening the
 * file PdfViewer is started with and extracting its text with PDFBox. openHistory opens the
 * history list from the drawer and waits until rows are laid out, so the tests can read rows by
 * position. Failure cases assert an error toast, no started activity and an untouched cart.
 */
package com.zenvarel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvarel.user.OrderHistoryFragment;
import com.zenvarel.utils.DownloadOrder;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.zenvarel.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppRun {
    @Before
    public void storageGranted() {
        // Runs before each test, so the receipt downloads below are not stopped by a missing write
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The text of the saved PDF that PdfViewer opens next (pdfium can't draw it here). */
    static String receipt(MainActivity main) throws Exception {
        PdfViewer viewer = next(main, PdfViewer.class);
        // The "FilePath" extra names the saved PDF; try-with-resources closes the document after
        // the text is read.
        try (PDDocument doc = Loader.loadPDF(new File(viewer.getIntent().getStringExtra("FilePath")))) {
            return new PDFTextStripper().getText(doc);
        }
    }

    static RecyclerView openHistory(MainActivity main) {
        open(main, R.id.nav_order_history);
        waitUntil(() -> shown(main) instanceof OrderHistoryFragment);
        RecyclerView rv = (RecyclerView) shown(main).getView().findViewById(R.id.rv);
        // Rows appear only after the list loads, and there is at least one seeded order to show.
        waitUntil(() -> rv.getChildCount() > 0);
        return rv;
    }

    @Test
    public void checkoutMakesTheOrderAndOpensItsReceipt() throws Exception {
        MainActivity main = signIn(EMAIL, PASSWORD);
        // Two lines whose receipt sums are checked below: 2 × 140.00 = 280.00 and 3 × 95.00 =
        // 285.00, total 565.00.
        CartTest.addToCart(main, "AM-F100", 2);
        CartTest.addToCart(main, "ZV-1103", 3);
        CartTest.checkOut(main, PASSWORD);
        ConfirmProcessToCheckOut done = next(main, ConfirmProcessToCheckOut.class);
        String orderNo = text(done.getWindow().getDecorView(), R.id.tvOrderNo);
        // The order number is SO followed by four digits; the message shows the actual value on
        // failure.
        assertTrue(orderNo, orderNo.matches("SO\\d{4}"));
        // A successful checkout empties the local cart.
        assertTrue(main.api.db.getCarts().isEmpty());

        done.findViewById(R.id.ivDownloadOrder).performClick();
        String pdf = receipt(main);
        assertTrue(pdf, pdf.contains(orderNo));
        assertTrue(pdf, pdf.contains("AM-F100 Oil Filter Standard 2 140.00 280.00"));
        assertTrue(pdf, pdf.contains("ZV-1103 Spark Plug 3 95.00 285.00"));
        assertTrue(pdf, pdf.contains("Total THB 565.00"));
    }

    @Test
    public void orderHistoryShowsTheOrdersNewestFirst() throws Exception {
        MainActivity main = signIn(EMAIL, PASSWORD);
        // Makes an order directly through the api: product 203 (shown as ZV-1103 on the receipt),
        // quantity 4 at 95.0, so 4 × 95.0 = 380.0; record is the new order's number.
        String made = main.api.checkOut("[{\"product_id\":\"203\",\"product_uom_qty\":\"4\",\"price_unit\":\"95.0\"}]").record;
        RecyclerView rv = openHistory(main);
        // Newest first, so the order just made is row 0 and the seeded SO0001 is the last row.
        View first = rv.getChildAt(0), last = rv.getChildAt(rv.getChildCount() - 1);
        assertEquals(made, text(first, R.id.tvOrderNo));
        assertEquals("฿380.0", text(first, R.id.tvTotal));
        assertEquals("SO0001", text(last, R.id.tvOrderNo));
        assertEquals("15 - Mar - 2024", text(last, R.id.tvDate));
        assertEquals("3", text(last, R.id.tvQty));
        assertEquals("฿1170.0", text(last, R.id.tvTotal));
        assertEquals("done", text(last, R.id.tvStatus));

        last.performClick();
        // The detail screen is found by its fragment tag rather than by its class.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Order_history_detail") != null);
        Fragment detail = main.getSupportFragmentManager().findFragmentByTag("Order_history_detail");
        // SO0001 has two lines; wait until both item rows are added before reading the first.
        waitUntil(() -> detail.getView() != null && ((ViewGroup) detail.getView().findViewById(R.id.llItem)).getChildCount() == 2);
        assertEquals("AM-F100", text(((ViewGroup) detail.getView().findViewById(R.id.llItem)).getChildAt(0), R.id.tvPartNo));

        first.findViewById(R.id.ivDownloadOrder).performClick();
        String pdf = receipt(main);
        assertTrue(pdf, pdf.contains(made) && pdf.contains("ZV-1103 Spark Plug 4 95.00 380.00"));
    }

    @Test
    public void orderHistoryOfflineShowsTheLastList() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        RecyclerView online = openHistory(main);
        // Leaving for the cart first makes the next openHistory build a new list, checked below by
        // the differing RecyclerView.
        CartTest.openCart(main);
        // No active network, so the new list must come from what the online load left behind.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView offline = openHistory(main);
        assertTrue(offline != online);
        assertEquals(text(online.getChildAt(0), R.id.tvOrderNo), text(offline.getChildAt(0), R.id.tvOrderNo));
    }

    @Test
    public void failedReceiptsOpenNothing() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        // A receipt for order 999 ends in the error toast and starts no PdfViewer.
        new DownloadOrder(main, 999).download();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a paid order whose receipt request fails keeps the cart
        ShadowToast.reset();
        CartTest.addToCart(main, "AM-F100", 1);
        // The payment result goes in under the extra key "responce", spelled as the screen reads
        // it, with an approved state.
        Intent paid = new Intent(main, ConfirmPayment.class).putExtra("responce", "{\"response\":{\"id\":\"PAY-1\",\"state\":\"approved\"}}");
        Robolectric.buildActivity(ConfirmPayment.class, paid).setup().get().findViewById(R.id.btnDownload).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, main.api.db.getCarts().size());
    }
}
