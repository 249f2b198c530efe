/*
 * Exercises the illustration screen. picture() waits for the full bitmap, tapAt maps bitmap
 * coordinates through the image matrix into touches, and tapBox aims at a part box's centre. The
 * tests check that the first tap on a box opens nothing and the next tap or a quick double tap
 * opens the part dialog tagged Sparepart_detail, and that the dialog adds to the cart. They also
 * cover next and previous neighbours with their parts in main.api.sparepartses, saving to and
 * removing from offline storage, the one-time tour, the parts table, and a dialog rebuilt from
 * saved state.
 */
package com.zenvarel;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenvarel.brand.BrandListFragment;
import com.zenvarel.illustration.IllustrationFragment;
import com.zenvarel.illustration.IllustrationFragment1;
import com.zenvarel.illustration.IllustrationListFragment;
import com.zenvarel.illustration.SparePartFragment;
import com.zenvarel.illustration.SparepartListFragment;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.model.ModelListFragment;
import com.zenvarel.utils.SharedPref;
import com.zenvarel.widget.LayerImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.zenvarel.CatalogueTest.list;
import static com.zenvarel.CatalogueTest.waitTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-16: the illustration with its part boxes, the parts table, offline save. */
public class IllustrationTest extends AppRun {
    /**
     * Grows by 1000 per tap, so tap k is stamped k seconds after the current uptime and no two
     * taps fall within double-tap range.
     */
    private long clock = 0;

    @Before
    public void tourSeen() {
        // Marks the tour as seen before each test; tourShowsOnlyOnce sets it back to false.
        new SharedPref(RuntimeEnvironment.getApplication()).save("isGuideIllustration", true);
    }

    /** Waits until the fragment shows its 800x600 picture with the part boxes. */
    static LayerImageView picture(Fragment f) {
        LayerImageView iv = (LayerImageView) f.getView().findViewById(R.id.ivImageView);
        // Waits for a bitmap that is 800 pixels wide rather than any drawable.
        waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 800);
        return iv;
    }

    static IllustrationFragment openFirstIllustration() {
        // Opens the first brand, first model and first illustration, and waits until its picture
        // is loaded.
        RecyclerView ills = CatalogueTest.openIllustrations(0, 0);
        tap(ills, 0);
        // MainActivity.acty is read because the activity was built inside the helpers and not
        // returned.
        IllustrationFragment f = waitTop(MainActivity.acty, IllustrationFragment.class);
        picture(f);
        return f;
    }

    /** A tap at a point of the picture (bitmap pixels); taps are a second apart, so none is a double tap. */
    void tapAt(LayerImageView iv, float x, float y) {
        float[] pt = {x, y};
        // mapPoints applies the view's current scale and offset, so bitmap pixel (x, y) becomes
        // the view coordinate the touch must hit.
        iv.getImageMatrix().mapPoints(pt);
        // The event times come from the offset clock rather than the real one, keeping each tap a
        // second after the last.
        long t = SystemClock.uptimeMillis() + (clock += 1000);
        // Down then up 50 ms later at the same point makes a tap.
        iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
        iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
        // Idles the looper once so any dialog the tap opens gets shown.
        waitUntil(() -> true);
    }

    /** The centre of the part's box: the app draws (2x, 1.9977y)-(2x2, 1.9977y2). */
    void tapBox(LayerImageView iv, Spareparts p) {
        // The box's centre is the average of its corners: (2x + 2x2) / 2 = x + x2 and 1.9977(y +
        // y2) / 2; with x = 100 and x2 = 150 the tap lands at 250.
        tapAt(iv, p.x + p.x2, (p.y + p.y2) * 1.9977427f / 2);
    }

    static View partDialog(MainActivity main) {
        // The dialog fragment is committed after the tap returns, so this waits for both the
        // fragment and its view before returning the view.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Sparepart_detail") != null
                && main.getSupportFragmentManager().findFragmentByTag("Sparepart_detail").getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag("Sparepart_detail").getView();
    }

    static boolean shows(View v, String text) {
        // isShown is false when any ancestor is hidden, so text inside a hidden tour panel does
        // not count.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void partBoxTappedTwiceAddsThePartToTheCart() {
        IllustrationFragment f = openFirstIllustration();
        MainActivity main = MainActivity.acty;
        LayerImageView iv = picture(f);
        Spareparts part = main.api.sparepartses.get(0);
        // Two taps away from the part box come first, so the box taps below start from a tap
        // elsewhere.
        tapAt(iv, 790, 590);
        tapAt(iv, 790, 590);
        // The first tap on the box opens no dialog.
        tapBox(iv, part);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Sparepart_detail"));
        // The next tap on the same box opens the part dialog.
        tapBox(iv, part);
        View d = partDialog(main);
        assertEquals("1", text(d, R.id.tvNo));
        assertEquals("Cylinder Head Gasket", text(d, R.id.tvProductName));
        assertEquals("ZV-1101", text(d, R.id.tvPartNo));
        assertEquals("1", text(d, R.id.etQty));
        // Plus raises the quantity from 1 to 2 before adding.
        d.findViewById(R.id.ivAdd).performClick();
        d.findViewById(R.id.btnAddToCart).performClick();
        assertEquals(main.getString(R.string.added_to_cart), ShadowToast.getTextOfLatestToast());
        // The badge reads 2 after adding the line with quantity 2.
        assertEquals("2", main.cartCount.getText().toString());
        tapBox(iv, part);
        tapBox(iv, part);
        partDialog(main).findViewById(R.id.btnAddToCart).performClick();
        // Adding the same part again is refused with that toast, and the badge stays at 2.
        assertEquals("Products already added!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", main.cartCount.getText().toString());
    }

    @Test
    public void nextAndPrevShowTheNeighbourWithItsParts() {
        IllustrationFragment f = openFirstIllustration();
        MainActivity main = MainActivity.acty;
        // Next shows the neighbour in IllustrationFragment1; its parts replace the list in
        // main.api, first id 1005.
        f.getView().findViewById(R.id.ivNext).performClick();
        picture(waitTop(main, IllustrationFragment1.class));
        assertEquals("Oil Pump and Oil Pan", main.mTitle.getText().toString());
        // The parts list is refilled after the picture shows, so the first id is waited for.
        waitUntil(() -> main.api.sparepartses.get(0).id == 1005);
        shown(main).getView().findViewById(R.id.ivPrev).performClick();
        picture(waitTop(main, IllustrationFragment.class));
        waitUntil(() -> main.api.sparepartses.get(0).id == 1001);
        assertEquals("Cylinder Head", main.mTitle.getText().toString());
    }

    @Test
    public void afterNextAndBackNextShowsTheSameNeighbour() {
        IllustrationFragment f = openFirstIllustration();
        MainActivity main = MainActivity.acty;
        f.getView().findViewById(R.id.ivNext).performClick();
        picture(waitTop(main, IllustrationFragment1.class));
        // Back, then Next again, must land on the same neighbour and not skip one.
        main.onBackPressed();
        waitTop(main, IllustrationFragment.class).getView().findViewById(R.id.ivNext).performClick();
        picture(waitTop(main, IllustrationFragment1.class));
        assertEquals("Oil Pump and Oil Pan", main.mTitle.getText().toString());
    }

    @Test
    public void afterNextTheCloudIconSavesTheNeighbour() {
        IllustrationFragment f = openFirstIllustration();
        MainActivity main = MainActivity.acty;
        f.getView().findViewById(R.id.ivNext).performClick();
        Fragment g = waitTop(main, IllustrationFragment1.class);
        picture(g);
        waitUntil(() -> main.api.sparepartses.get(0).id == 1005);
        // The favourite on the neighbour saves that neighbour, not the first illustration.
        g.getView().findViewById(R.id.ivFavourite).performClick();
        assertEquals(main.getString(R.string.saved_to_offline), ShadowToast.getTextOfLatestToast());
        // Only illustration 102 is stored, under its own name.
        assertEquals(1, main.api.db.getInt("select count(id) from illustration where id = 102 and name = ?", new String[]{"Oil Pump and Oil Pan"}));
        assertEquals(1, main.api.db.getInt("select count(id) from illustration", null));
        // Its three parts are stored with it.
        assertEquals(3, main.api.db.getInt("select count(id) from sparepart where illustration_id = 102", null));
        // ZV-1201 is stored once, with no duplicate row.
        assertEquals(1, main.api.db.getInt("select count(id) from sparepart where part_num = ?", new String[]{"ZV-1201"}));
    }

    @Test
    public void tourShowsOnlyOnce() {
        // With the flag false, opening the illustration starts the tour.
        new SharedPref(RuntimeEnvironment.getApplication()).save("isGuideIllustration", false);
        IllustrationFragment f = openFirstIllustration();
        MainActivity main = MainActivity.acty;
        View decor = main.getWindow().getDecorView();
        // The tour's first tip, title_offline_save, shows first.
        waitUntil(() -> shows(decor, main.getString(R.string.title_offline_save)));
        // Tapping the favourite moves the tour on to the list-mode tip.
        f.getView().findViewById(R.id.ivFavourite).performClick();
        waitUntil(() -> shows(decor, main.getString(R.string.title_listmode)));
        // While the tour shows, the parts icon does not leave the illustration.
        main.ivMParts.performClick();
        assertTrue(shown(main) instanceof IllustrationFragment);
        f.getView().findViewById(R.id.ivNext).performClick();
        picture(waitTop(main, IllustrationFragment1.class));
        // On the next illustration the first tip does not appear again.
        assertFalse(shows(decor, main.getString(R.string.title_offline_save)));
    }

    @Test
    public void partsTableListsThePartsByNumber() {
        openFirstIllustration();
        MainActivity main = MainActivity.acty;
        main.ivMParts.performClick();
        SparepartListFragment f = waitTop(main, SparepartListFragment.class);
        TableLayout table = (TableLayout) f.getView().findViewById(R.id.tlPart);
        // The table holds a header row and four part rows numbered 1 to 4.
        assertEquals(5, table.getChildCount());
        for (int i = 1; i < 5; i++)
            assertEquals("" + i, text(table.getChildAt(i), R.id.tvNo));
        // Tapping the row at index 2 opens part number 2.
        table.getChildAt(2).performClick();
        assertEquals("2", text(partDialog(main), R.id.tvNo));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Sparepart_detail")).dismiss();
        // Waits for the static open-part flag to clear after dismissing, so the dialog counts as
        // closed.
        waitUntil(() -> !IllustrationFragment.isOpenPart);
    }

    /** The system rebuilds a fragment through its no-argument constructor and its saved state. */
    @Test
    public void partsTableAndPartDialogComeBackWhenRebuilt() {
        openFirstIllustration();
        MainActivity main = MainActivity.acty;
        FragmentManager fm = main.getSupportFragmentManager();
        // Fragment.instantiate uses the no-argument constructor, as the system does when
        // rebuilding.
        main.addFragment(Fragment.instantiate(main, SparepartListFragment.class.getName()), "SparepartListFragment");
        TableLayout table = (TableLayout) waitTop(main, SparepartListFragment.class).getView().findViewById(R.id.tlPart);
        assertEquals(5, table.getChildCount());
        table.getChildAt(2).performClick();
        partDialog(main);
        DialogFragment d = (DialogFragment) fm.findFragmentByTag("Sparepart_detail");
        // Keeps the dialog's saved state, then dismisses it so the rebuilt one is the only
        // Sparepart_detail.
        Fragment.SavedState state = fm.saveFragmentInstanceState(d);
        d.dismiss();
        // The new dialog is built with no arguments and gets its content only from the saved
        // state.
        DialogFragment again = (DialogFragment) Fragment.instantiate(main, SparePartFragment.class.getName());
        again.setInitialSavedState(state);
        again.show(fm, "Sparepart_detail");
        // The rebuilt dialog must show part 2 again.
        assertEquals("2", text(partDialog(main), R.id.tvNo));
    }

    /** A quick double tap on a box opens the part (the second tap comes as a double click). */
    @Test
    public void quickDoubleTapOnAPartBoxOpensIt() {
        IllustrationFragment f = openFirstIllustration();
        MainActivity main = MainActivity.acty;
        LayerImageView iv = picture(f);
        Spareparts p = main.api.sparepartses.get(0);
        // Aims at the first part's box centre, as tapBox does.
        float[] pt = {p.x + p.x2, (p.y + p.y2) * 1.9977427f / 2};
        iv.getImageMatrix().mapPoints(pt);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the same point, the second close enough to count as a double
        // click.
        for (long d = 0; d <= 100; d += 100) {
            iv.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
            iv.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 50, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
        }
        // The quick pair opens part 1, just as two slow taps do.
        assertEquals("1", text(partDialog(main), R.id.tvNo));
    }

    @Test
    public void savedIllustrationIsShownOffline() {
        IllustrationFragment f = openFirstIllustration();
        MainActivity main = MainActivity.acty;
        f.getView().findViewById(R.id.ivFavourite).performClick();
        assertEquals(main.getString(R.string.saved_to_offline), ShadowToast.getTextOfLatestToast());
        // the brand opened online again (filter_vehicle_model runs) keeps the saved model
        Spinner spModel = (Spinner) main.nav_filter.getHeaderView(0).findViewById(R.id.spModel);
        Spinner spBrand = (Spinner) main.nav_filter.getHeaderView(0).findViewById(R.id.spBrand);
        // The current adapter is kept so the wait below can tell when the model spinner has been
        // filled anew.
        Object before = spModel.getAdapter();
        main.rel_catlog.performClick();
        RecyclerView again = list(waitTop(main, BrandListFragment.class));
        waitUntil(() -> !spBrand.isLayoutRequested());
        tap(again, 0);
        list(waitTop(main, ModelListFragment.class));
        // Reopening the brand online must refill the model spinner with a new adapter of 14
        // entries before going offline.
        waitUntil(() -> spModel.getAdapter() != before && spModel.getAdapter().getCount() == 14);

        // Offline, the lists come from the one saved illustration.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.rel_catlog.performClick();
        RecyclerView brands = list(waitTop(main, BrandListFragment.class));
        // Only the saved brand, model and illustration are listed, one each.
        assertEquals(1, brands.getAdapter().getItemCount());
        tap(brands, 0);
        RecyclerView models = list(waitTop(main, ModelListFragment.class));
        assertEquals(1, models.getAdapter().getItemCount());
        tap(models, 0);
        RecyclerView ills = list(waitTop(main, IllustrationListFragment.class));
        assertEquals(1, ills.getAdapter().getItemCount());
        tap(ills, 0);
        IllustrationFragment g = waitTop(main, IllustrationFragment.class);
        LayerImageView iv = picture(g);
        // The saved illustration brings back its four parts.
        assertEquals(4, main.api.sparepartses.size());
        tapBox(iv, main.api.sparepartses.get(1));
        tapBox(iv, main.api.sparepartses.get(1));
        assertEquals("ZV-1102", text(partDialog(main), R.id.tvPartNo));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Sparepart_detail")).dismiss();
        tapBox(iv, main.api.sparepartses.get(0));
        tapBox(iv, main.api.sparepartses.get(0));
        // The old part number is kept offline as well.
        assertEquals("ZV-1101-OLD", text(partDialog(main), R.id.tvOldPartNo));
        g.getView().findViewById(R.id.ivFavourite).performClick();
        // Tapping the favourite again removes the saved illustration, leaving the table empty.
        assertEquals(main.getString(R.string.removed_from_offline), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.api.db.getInt("select count(id) from illustration", null));
    }

    @Test
    public void savingAPartSearchResultFetchesItsBrandAndModel() {
        MainActivity main = CatalogueTest.openBrands();
        list(waitTop(main, BrandListFragment.class));
        View v = CatalogueTest.filter(main);
        ((EditText) v.findViewById(R.id.edPartNumber)).setText("ZV-2303");
        // Reaches the illustration through a part search, not through a brand and model.
        v.findViewById(R.id.btnApply).performClick();
        tap(list(waitTop(main, IllustrationListFragment.class)), 0);
        IllustrationFragment f = waitTop(main, IllustrationFragment.class);
        picture(f);
        // Saving from here must also fetch its brand and model.
        f.getView().findViewById(R.id.ivFavourite).performClick();
        waitUntil(() -> main.api.db.getInt("select count(id) from illustration", null) == 1);
        // Exactly one saved model joins to a saved brand.
        assertEquals(1, main.api.db.getInt("select count(*) from model, brand where model.brand_id = brand.id", null));
    }
}
