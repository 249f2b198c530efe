/*
 * Robolectric tests of the signed-in main screen, each starting from a fresh signIn with the
 * shared EMAIL/PASSWORD account. They steer through the drawer with open, the back key and taps,
 * then read state from whatever fragment is on top through screen(). screen() and tiles() wait on
 * asynchronous loading before returning, so assertions never see a half-built screen. The drawer
 * test builds on the previous step: its loop must end on the brand list for the later taps to
 * reach models and illustrations.
 */
package com.zenvarel;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvarel.brand.BrandListFragment;
import com.zenvarel.illustration.IllustrationListFragment;
import com.zenvarel.model.ModelListFragment;
import com.zenvarel.user.CartFragment;
import com.zenvarel.user.OrderHistoryFragment;
import com.zenvarel.user.SearchByPartNoFragment2;
import com.zenvarel.utils.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, drawer navigation, back titles, the exit dialog and log out. */
public class MainScreenTest extends AppRun {
    /** The screen on top, once there is one. */
    static Fragment screen(MainActivity main) {
        // shown is read again after the wait rather than cached, so the caller gets whatever is on
        // top once something is.
        waitUntil(() -> shown(main) != null);
        return shown(main);
    }

    static GridView tiles(MainActivity main) {
        // Only valid while the top screen has a gridview, which in these tests is Home.
        GridView grid = (GridView) screen(main).getView().findViewById(R.id.gridview);
        // The adapter can be missing or empty right after the screen appears, so wait for at least
        // one tile.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    @Test
    public void homeShowsBothTabsOfCategoryTilesAndATileOpensItsList() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        assertTrue(screen(main) instanceof HomeFragment);
        GridView grid = tiles(main);
        // Tile 0's text on the first tab; a change in it later proves the tab switched.
        String aftermarket = grid.getAdapter().getItem(0).toString();
        View tile = grid.getAdapter().getView(0, null, grid);
        // The tile's picture loads separately from its text, so wait for the drawable before
        // switching tabs.
        waitUntil(() -> ((ImageView) tile.findViewById(R.id.imageView)).getDrawable() != null);
        screen(main).getView().findViewById(R.id.btn_accessory).performClick();
        waitUntil(() -> !grid.getAdapter().getItem(0).toString().equals(aftermarket));
        // Clicks position 0 with no view and id 0; the item listener only needs the position here.
        grid.performItemClick(null, 0, 0);
        waitUntil(() -> screen(main) instanceof AccessoryFragment2);
        // the busy dialog, shown again for each load, keeps its five spots
        ViewGroup spots = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dmax_spots_progress);
        assertEquals(5, spots.getChildCount());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackRestoresTitles() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        // items and screens are parallel: items[i] must open screens[i], e.g.
        // nav_search_by_part_no opens AfterMarketSparepartFragment2, so keep both arrays the same
        // length and order.
        int[] items = {R.id.nav_search_by_part_no, R.id.nav_association, R.id.nav_directsearch,
                R.id.nav_blog, R.id.nav_my_cart, R.id.nav_order_history, R.id.nav_my_model};
        Class<?>[] screens = {AfterMarketSparepartFragment2.class, AccessoryFragment2.class,
                SearchByPartNoFragment2.class, BlogFragment.class, CartFragment.class,
                OrderHistoryFragment.class, BrandListFragment.class};
        for (int i = 0; i < items.length; i++) {
            open(main, items[i]);
            assertEquals(screens[i], screen(main).getClass());
        }
        TextView title = (TextView) main.findViewById(R.id.toolbar_title);
        // The loop ended on nav_my_model, so row 0 of the brand list opens a model list.
        tap(CatalogueTest.list(screen(main)), 0);
        waitUntil(() -> screen(main) instanceof ModelListFragment);
        // The model screen's title is kept to check that back from illustrations restores it.
        String modelTitle = title.getText().toString();
        tap(CatalogueTest.list(screen(main)), 0);
        waitUntil(() -> screen(main) instanceof IllustrationListFragment);
        main.onBackPressed();
        waitUntil(() -> screen(main) instanceof ModelListFragment);
        assertEquals(modelTitle, title.getText().toString());
        main.onBackPressed();
        waitUntil(() -> screen(main) instanceof BrandListFragment);
        assertEquals("Brands", title.getText().toString());

        // a restart of the screen, as on rotation, builds it again from Home
        main.recreate();
        // recreate makes a new activity, so the old main no longer holds the screens;
        // MainActivity.acty is read instead.
        waitUntil(() -> screen(MainActivity.acty) instanceof HomeFragment);
    }

    @Test
    public void backAtHomeAsksBeforeLeaving() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        // Wait for Home to be on top first, so back acts on Home rather than on an empty
        // container.
        screen(main);
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void changePasswordFromHomeKeepsTheHomeToolbar() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        screen(main);
        open(main, R.id.nav_change_password);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_home).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_title).getVisibility());
    }

    @Test
    public void logOutClearsTheLoginAndShowsTheLoginScreen() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        // A cart row put in directly, so that log out clearing the cart shows as a count of 0.
        main.api.db.execSQL("insert into cart (id, name, price, qty, product_id) values (1, 'x', 1, 1, 1)");
        open(main, R.id.nav_log_out);
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(new SharedPref(RuntimeEnvironment.getApplication()).load("isLogin", false));
        assertEquals(0, main.api.db.getInt("select count(*) from cart", null));
        assertNull(shadowOf(start()).getNextStartedActivity());
    }
}
