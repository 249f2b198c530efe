/*
 * Base class for shop screen tests. open signs in only when main is unset, opens a drawer item and
 * keeps the shown fragment's view in screen. list, shown, scrollToEnd, pickCategory and partDialog
 * all read that view, so open must come first. shown reads a named field from every list item by
 * reflection, so rows of any item type can be compared as strings. scrollToEnd and pickCategory
 * trigger paging and category reloads. partDialog and addToCart work the part detail dialog
 * fragment found by its tag.
 */
package com.zenvarel;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens a shop screen as a user does and waits for its pages; shared by ShopTest and SearchTest. */
public abstract class ShopRun extends AppRun {
    MainActivity main;
    View screen;

    View open(int navItem) {
        // A test that signed in itself, before stopping the server, keeps that main and does not
        // sign in again.
        if (main == null) main = signIn(EMAIL, PASSWORD);
        open(main, navItem);
        settle();
        // Stores the fragment's view for the helpers below.
        return screen = shown(main).getView();
    }

    AbsListView list() {
        return (AbsListView) screen.findViewById(R.id.listview);
    }

    List<String> shown(String field) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++)
            out.add(String.valueOf((Object) ReflectionHelpers.getField(list().getItemAtPosition(i), field)));
        return out;
    }

    /** Scrolls the list to its last row, as a user's fling does: touch, fling, rest. */
    void scrollToEnd() {
        list().setSelection(list().getCount() - 1);
        // Runs queued main-looper work for 100 ms after the selection, so the scroll states come
        // after it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // 1, 2 and 0 are AbsListView's touch-scroll, fling and idle states.
        // reportScrollStateChange is private, so it is called by reflection, which lets the list's
        // scroll listener see a full fling.
        for (int state : new int[]{1, 2, 0})
            ReflectionHelpers.callInstanceMethod(AbsListView.class, list(), "reportScrollStateChange", ClassParameter.from(int.class, state));
        settle();
    }

    void pickCategory(int group, int child) {
        screen.findViewById(R.id.txt_category).performClick();
        ExpandableListView tree = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandableListView);
        tree.expandGroup(group);
        // The child is clicked by its flat position in the expanded tree, computed from its packed
        // group and child position.
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        assertEquals("the list drops its rows until the new page comes", 0, list().getCount());
        settle();
    }

    View partDialog(int row) {
        ((AbsListView) (list().getVisibility() == View.VISIBLE ? list() : screen.findViewById(R.id.gridview))).performItemClick(null, row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the content view of the dialog fragment tagged "Sparepart_detail", which the row
        // click opened.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Sparepart_detail")).getDialog().findViewById(android.R.id.content);
    }

    /**
     * Sets the quantity, taps Add to cart, runs the main looper and returns the latest toast text
     * as the outcome.
     */
    String addToCart(View dialog, String qty) {
        ((EditText) dialog.findViewById(R.id.etQty)).setText(qty);
        dialog.findViewById(R.id.btnAddToCart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
