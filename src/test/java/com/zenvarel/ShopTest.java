/*
 * End-to-end shop checks against the seeded test server, built on ShopRun's helpers. They cover
 * paging the aftermarket list to its end, category picking in grid mode, the four sort orders with
 * the part-number filter, and scrolling after a first page failed. The counts, names and prices
 * asserted are those the server returns for its seed data.
 */
package com.zenvarel;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 18 (aftermarket parts) and 19 (accessories): sort, category, part filter, paging, add to cart. */
public class ShopTest extends ShopRun {
    @Test
    public void aftermarketPagesToTheEndAndAddsAPartToTheCart() {
        open(R.id.nav_search_by_part_no);
        assertEquals(10, list().getCount());
        // Two scrolls must leave 13 rows with 13 distinct ids, so no page is appended twice.
        scrollToEnd();
        scrollToEnd();
        assertEquals(13, list().getCount());
        assertEquals(13, new HashSet<>(shown("id")).size());
        View dialog = partDialog(0);
        assertEquals("Air Filter Element", ((TextView) dialog.findViewById(R.id.tvProductName)).getText().toString());
        // Only the end is compared, so the currency text in front of the price is not checked.
        assertTrue(((TextView) dialog.findViewById(R.id.tvPrice)).getText().toString().endsWith("260.0"));
        assertEquals("1", ((EditText) dialog.findViewById(R.id.etQty)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.trOldPrice).getVisibility());
        waitUntil(() -> ((ImageView) dialog.findViewById(R.id.partimage)).getDrawable() != null);
        // Adding quantity 3 of one part makes the cart badge read "3".
        assertEquals(main.getString(R.string.added_to_cart), addToCart(dialog, "3"));
        assertEquals("3", main.cartCount.getText().toString());
    }

    @Test
    public void accessoriesByCategoryInTheGridAddOnce() {
        open(R.id.nav_association);
        assertEquals(6, list().getCount());
        main.img_grid.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gridview).getVisibility());
        // Group 1, child 1 of the category tree is Floor Mats, which leaves two accessories.
        pickCategory(1, 1);
        assertEquals("Floor Mats", ((TextView) screen.findViewById(R.id.txt_category)).getText().toString());
        assertEquals(List.of("Carpet Floor Mat Set", "Rubber Floor Mat Set"), shown("name"));
        View dialog = partDialog(1);
        // Quantity 0 is refused with a toast, and the same dialog then accepts 2.
        assertEquals(main.getString(R.string.qty_must_not_0), addToCart(dialog, "0"));
        assertEquals(main.getString(R.string.added_to_cart), addToCart(dialog, "2"));
        // A second add of the same product from a new dialog is refused, and the badge stays at 2.
        assertEquals(main.getString(R.string.product_already_added), addToCart(partDialog(1), "1"));
        assertEquals("2", main.cartCount.getText().toString());
        // Group 0, child 0 brings back all 6 accessories.
        pickCategory(0, 0);
        assertEquals(6, list().getCount());
    }

    @Test
    public void sortOrdersAndPartNumberFilter() {
        open(R.id.nav_search_by_part_no);
        Spinner sort = (Spinner) screen.findViewById(R.id.spinner_price);
        // Indexed by spinner position: 0 and 1 compare the first and last names of the first page
        // of 10, in either order. 2 and 3 compare the first and last prices, low to high and then
        // high to low.
        String[][] firstLast = {{"Air Filter Element", "Shock Absorber Gas Rear"}, {"Strut Mount", "Cabin Air Filter"},
                {"70.0", "1150.0"}, {"1650.0", "210.0"}};
        // Position 0 runs last so the list is back in its first order before the part filter is
        // tried.
        for (int pos : new int[]{1, 2, 3, 0}) {
            sort.setSelection(pos, false);
            settle();
            List<String> got = shown(pos == 2 || pos == 3 ? "price" : "name");
            assertEquals(10, got.size());
            assertEquals(List.of(firstLast[pos][0], firstLast[pos][1]), List.of(got.get(0), got.get(9)));
        }
        screen.findViewById(R.id.img_search).performClick();
        // Searching with an empty part-number field shows the edt_Val toast.
        assertEquals(main.getString(R.string.edt_Val), ShadowToast.getTextOfLatestToast());
        pickCategory(2, 0);
        ((EditText) screen.findViewById(R.id.edtpartno)).setText("10");
        screen.findViewById(R.id.img_search).performClick();
        settle();
        // Within category (2, 0), the filter "10" keeps only part numbers containing it: AM-B100
        // and AM-B110.
        assertEquals(List.of("AM-B100", "AM-B110"), shown("partNumber"));
    }

    @Test
    public void scrollAfterAFailedFirstPageDoesNothing() throws Exception {
        int port = server.getPort();
        // Signing in before stopping the server lets open skip its own sign-in, which would need
        // the server.
        main = signIn(EMAIL, PASSWORD);
        server.stop();
        try {
            open(R.id.nav_association);
            assertEquals(0, list().getCount());
            // Nothing is asserted; scrolling an empty list after the failed first page must simply
            // not throw.
            scrollToEnd();
        } finally {
            server = StubServer.start(port);
        }
    }
}
