/*
 * Walks the catalogue from brands to models to illustration lists and drives the filter drawer.
 * Shared helpers wait for a fragment to be on top with its view, wait for a list to have rows and
 * finish loading, page a list to its end, and pick spinner positions. The tests check paging
 * counts, paging after an offline scroll and after a year change, and year and model spinners
 * narrowing the model list. They also cover filtering by model or by part number, the filter's
 * required-field toast and reset, and offline listing of saved illustrations. IllustrationTest
 * reuses several of these helpers.
 */
package com.zenvarel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvarel.brand.BrandListFragment;
import com.zenvarel.illustration.IllustrationFragment;
import com.zenvarel.illustration.IllustrationListAdapter;
import com.zenvarel.illustration.IllustrationListFragment;
import com.zenvarel.illustration.IllustrationListFragmentFilter;
import com.zenvarel.model.Model;
import com.zenvarel.model.ModelListAdapter;
import com.zenvarel.model.ModelListFragment;
import com.zenvarel.utils.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 17: brands -> models -> illustrations, and the filter drawer. */
public class CatalogueTest extends AppRun {
    /**
     * Waits for both conditions because a fragment can be on top before onCreateView has run, and
     * calling findViewById on its null view would throw.
     */
    static <T extends Fragment> T waitTop(MainActivity m, Class<T> cls) {
        // shown() is read again on every pass, so a fragment replaced while waiting is never
        // returned.
        waitUntil(() -> cls.isInstance(shown(m)) && shown(m).getView() != null);
        return cls.cast(shown(m));
    }

    static RecyclerView list(Fragment f) {
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv);
        // An adapter with at least one row only shows the first load started; settle then also
        // waits for the thread pool and main looper to go idle, so later loads the screen began
        // have ended too.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // lets every load the screen started finish, as a user would before scrolling
        settle();
        return rv;
    }

    /** Scrolls to the end of a paged list until the empty page past the end answers record_not_found. */
    static int pageToEnd(RecyclerView rv) {
        // Clears earlier toasts so a leftover one cannot end the wait below at once.
        ShadowToast.reset();
        // Each pass scrolls to the current last row, which can start the next page load; passes
        // repeat until any toast appears, so pages keep being fetched until the server reports no
        // more.
        waitUntil(() -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return ShadowToast.getLatestToast() != null;
        });
        assertEquals(rv.getContext().getString(R.string.record_not_found), ShadowToast.getTextOfLatestToast());
        // Returns the total rows across all pages loaded, for example 13 for the first model list.
        return rv.getAdapter().getItemCount();
    }

    static MainActivity openBrands() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        open(main, R.id.nav_my_model);
        return main;
    }

    /** Signs in and walks brand -> model to the model's illustration list. */
    static RecyclerView openIllustrations(int brand, int model) {
        // brand and model are adapter positions, tapped only once each list has finished loading.
        MainActivity main = openBrands();
        tap(list(waitTop(main, BrandListFragment.class)), brand);
        tap(list(waitTop(main, ModelListFragment.class)), model);
        return list(waitTop(main, IllustrationListFragment.class));
    }

    /** Picks pos once the spinner is laid out, picking again if a rebind of its list dropped the pick. */
    static void select(Spinner sp, int pos) {
        // Returns false until the adapter has more than pos items and layout is done. If the pick
        // is missing it sets it and returns false, and only a later pass that finds it still held
        // returns true. Example: after setSelection(1), a rebind resets the spinner to 0, so the
        // next pass sets 1 again.
        waitUntil(() -> {
            if (sp.getAdapter() == null || sp.getAdapter().getCount() <= pos || sp.isLayoutRequested()) return false;
            if (sp.getSelectedItemPosition() == pos) return true;
            sp.setSelection(pos);
            return false;
        });
    }

    @Test
    public void brandsModelsAndIllustrationsPageToTheEnd() {
        MainActivity main = openBrands();
        RecyclerView brands = list(waitTop(main, BrandListFragment.class));
        // The first brand list has three brands.
        assertEquals(3, brands.getAdapter().getItemCount());
        tap(brands, 0);
        ModelListFragment f = waitTop(main, ModelListFragment.class);
        RecyclerView models = list(f);
        assertEquals("Korvath", main.mTitle.getText().toString());
        // a scroll to the end while offline does not stop paging once back online
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the online network info to restore it, since setting null makes the app see no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Scrolling to row 9, the end of the first page of 10, while offline makes the next-page
        // load fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        models.scrollToPosition(9);
        settle();
        shadowOf(cm).setActiveNetworkInfo(online);
        models.scrollToPosition(0);
        // Back online, paging from the top must still reach all 13 models, so the failed load must
        // not leave paging stopped.
        assertEquals(13, pageToEnd(models));
        // after paging to the end, another year and back to all years pages again
        Spinner year = (Spinner) f.getView().findViewById(R.id.spinner);
        // Position 1 is a single year with fewer than 10 models; position 0 brings back the first
        // page of 10.
        select(year, 1);
        waitUntil(() -> models.getAdapter().getItemCount() < 10);
        select(year, 0);
        waitUntil(() -> models.getAdapter().getItemCount() == 10);
        settle();
        // Paging must restart after the year change even though this list had already reached its
        // end.
        assertEquals(13, pageToEnd(models));
        tap(models, 0);
        RecyclerView ills = list(waitTop(main, IllustrationListFragment.class));
        // The first model has 12 illustrations, Cylinder Head first.
        assertEquals(12, pageToEnd(ills));
        assertEquals("Cylinder Head", ((IllustrationListAdapter) ills.getAdapter()).getItem(0).name);
    }

    @Test
    public void yearAndModelSpinnersNarrowTheModels() {
        MainActivity main = signIn(EMAIL, PASSWORD);
        // Opens the catalogue from the header shortcut instead of the drawer.
        main.rel_catlog.performClick();
        tap(list(waitTop(main, BrandListFragment.class)), 0);
        ModelListFragment f = waitTop(main, ModelListFragment.class);
        RecyclerView rv = list(f);
        Spinner year = (Spinner) f.getView().findViewById(R.id.spinner);
        select(year, 1);
        String chosen = (String) year.getSelectedItem();
        // Waiting for fewer than the full 13 rows as well as the matching year keeps the loop
        // below from reading rows left from the all-years list.
        waitUntil(() -> ((ModelListAdapter) rv.getAdapter()).getItem(0).year.equals(chosen) && rv.getAdapter().getItemCount() < 13);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            assertEquals(chosen, ((ModelListAdapter) rv.getAdapter()).getItem(i).year);
        Spinner model = (Spinner) f.getView().findViewById(R.id.spinnerModel);
        // The model spinner holds one entry more than the list has rows, so it is read only once
        // it matches the narrowed list.
        waitUntil(() -> model.getAdapter() != null && model.getAdapter().getCount() == rv.getAdapter().getItemCount() + 1);
        // Picking one model narrows the list to one row with that name.
        select(model, 2);
        Object picked = model.getSelectedItem();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(picked, ((ModelListAdapter) rv.getAdapter()).getItem(0).name);
    }

    static View filter(MainActivity main) {
        // Opens the filter drawer; its controls live in the drawer's header view 0.
        main.ivMFilter.performClick();
        return main.nav_filter.getHeaderView(0);
    }

    @Test
    public void filterByModelListsItsIllustrations() {
        MainActivity main = openBrands();
        list(waitTop(main, BrandListFragment.class));
        View v = filter(main);
        select((Spinner) v.findViewById(R.id.spBrand), 1);
        Spinner model = (Spinner) v.findViewById(R.id.spModel);
        // The second brand's model spinner fills to 14 entries.
        waitUntil(() -> model.getAdapter() != null && model.getAdapter().getCount() == 14);
        // Finds Aster by name rather than a fixed position; if no entry has that name, the loop
        // runs past the end and throws.
        int aster = 0;
        while (!"Aster".equals(((Model) model.getAdapter().getItem(aster)).name)) aster++;
        final int pos = aster;
        Spinner ill = (Spinner) v.findViewById(R.id.spillustration);
        // select sits inside the wait because picking a model loads its illustrations and can
        // rebind the model spinner, dropping the pick; the wait ends when the illustration spinner
        // has 13 entries.
        waitUntil(() -> {
            select(model, pos);
            return ill.getAdapter() != null && ill.getAdapter().getCount() == 13;
        });
        v.findViewById(R.id.btnApply).performClick();
        RecyclerView rv = list(waitTop(main, IllustrationListFragmentFilter.class));
        // The applied model filter lists 12 illustrations against the 13 spinner entries.
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void filterByPartNumberListsTheIllustrationsHoldingIt() {
        MainActivity main = openBrands();
        list(waitTop(main, BrandListFragment.class));
        View v = filter(main);
        ((EditText) v.findViewById(R.id.edPartNumber)).setText("ZV-2303");
        // A part number alone is enough to apply; the result opens in the plain illustration list.
        v.findViewById(R.id.btnApply).performClick();
        RecyclerView rv = list(waitTop(main, IllustrationListFragment.class));
        // ZV-2303 appears in two illustrations.
        assertEquals(2, rv.getAdapter().getItemCount());
        // Clears earlier toasts so only the unknown part's record_not_found answer is read.
        ShadowToast.reset();
        v = filter(main);
        ((EditText) v.findViewById(R.id.edPartNumber)).setText("NO-SUCH-PART");
        v.findViewById(R.id.btnApply).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.record_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyNeedsModelOrPartNumberAndResetClearsTheFilter() {
        MainActivity main = openBrands();
        list(waitTop(main, BrandListFragment.class));
        View v = filter(main);
        Spinner brand = (Spinner) v.findViewById(R.id.spBrand);
        select(brand, 1);
        Spinner model = (Spinner) v.findViewById(R.id.spModel);
        select(model, 1);
        EditText part = (EditText) v.findViewById(R.id.edPartNumber);
        part.setText("ZV-2303");
        // Reset follows a brand, model and part pick, so it must clear all of them.
        v.findViewById(R.id.btnReset).performClick();
        waitUntil(() -> true);
        // Brand returns to position 0 and the part field is emptied.
        assertEquals(0, brand.getSelectedItemPosition());
        assertEquals("", part.getText().toString());
        // With neither model nor part number set, Apply only toasts filter_model_part_required and
        // stays on the brand list.
        v.findViewById(R.id.btnApply).performClick();
        assertEquals(main.getString(R.string.filter_model_part_required), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof BrandListFragment);
        // a model picked from the list the reset left, then Reset again
        select(model, 1);
        settle();
        // settle before and after each tap lets any loads they start finish before the next step.
        v.findViewById(R.id.btnReset).performClick();
        settle();
        ShadowToast.reset();
        // Toasts were cleared first, so the required-field check reads the answer to this Apply
        // only.
        v.findViewById(R.id.btnApply).performClick();
        settle();
        assertEquals(main.getString(R.string.filter_model_part_required), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof BrandListFragment);
    }

    @Test
    public void offlineYearPickListsTheSavedModelsOfThatYear() {
        // This class has no @Before for the tour flag, so it is set here to open the illustration
        // without its guide.
        new SharedPref(RuntimeEnvironment.getApplication()).save("isGuideIllustration", true);
        IllustrationFragment f = IllustrationTest.openFirstIllustration();
        MainActivity main = MainActivity.acty;
        // The favourite icon saves the illustration to the local tables; the count reaches 1 after
        // the tap returns.
        f.getView().findViewById(R.id.ivFavourite).performClick();
        waitUntil(() -> main.api.db.getInt("select count(id) from illustration", null) == 1);
        // A null active network makes the app read from its saved data.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.rel_catlog.performClick();
        tap(list(waitTop(main, BrandListFragment.class)), 0);
        ModelListFragment m = waitTop(main, ModelListFragment.class);
        RecyclerView rv = list(m);
        Spinner year = (Spinner) m.getView().findViewById(R.id.spinner);
        // Both a single year and all years list just the one saved model.
        for (int pos : new int[]{1, 0}) {
            select(year, pos);
            settle();
            assertEquals(1, rv.getAdapter().getItemCount());
        }
    }
}
