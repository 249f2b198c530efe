/*
 * Shows brands in a two-column grid and opens a model list for the brand tapped. onAttach stores
 * the host in the static MainActivity.acty, which every later callback reads, then sets up the
 * filter button. onStart loads brands once, from the network through BrandTask when online or from
 * the local database otherwise. bindData then publishes the list to api.brands, refreshes the
 * filter's brand list and installs an adapter. The adapter's clicks add a ModelListFragment for
 * the chosen brand.
 */
package com.zenvarel.brand;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.model.ModelListFragment;
import com.zenvarel.net.pojo.ListResponse;
import com.zenvarel.widget.ParentFragment;

import java.util.ArrayList;

public class BrandListFragment extends ParentFragment {

    private RecyclerView rv;
    private ArrayList<Brand> brands;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must run before onCreateView and onStart, which all go through acty; a host that is not
        // a MainActivity throws ClassCastException here.
        MainActivity.acty = (MainActivity) activity;
        setMenuItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_list, null);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        // The right-hand filter drawer can be opened while this screen is shown.
        MainActivity.acty.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.acty.nav_filter);
        // Span count 2 places two brand cells on each row.
        rv.setLayoutManager(new GridLayoutManager(MainActivity.acty, 2));
        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);
        // A failure setting the title is printed and ignored so the view is still returned.
        try {
            MainActivity.acty.setTitle(MainActivity.acty.getString(R.string.brands));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.acty.ishome = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Brands load only once per fragment instance. Later starts keep the list already held,
        // and bind it to a view created again without an adapter.
        if (brands == null) {
            // Offline, the database list is read and bound at once; online, binding waits for
            // BrandTask's onPostExecute.
            if (MainActivity.acty.api.checkInternet()) {
                new BrandTask().execute();
            } else {
                brands = MainActivity.acty.api.db.getBrands();
                bindData();
            }
        } else if (rv.getAdapter() == null) {
            bindData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindData() {
        // If no list has been obtained yet, nothing is published or bound.
        if (brands != null) {
            // Publishing the list before bindFilterBrand is needed; setMenuItems also checks
            // api.brands before binding the filter.
            MainActivity.acty.api.brands = brands;
            MainActivity.acty.filterView.bindFilterBrand();
            final BrandListAdapter adapter = new BrandListAdapter(MainActivity.acty, brands);
            adapter.setClickListener(new BrandListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Both activity fields are set to "ModelListFragment" before the new fragment
                    // is added under the tag "Brand".
                    MainActivity.acty.FragmentNm = "ModelListFragment";
                    MainActivity.acty.ML = "ModelListFragment";
                    // adapter.datas is the same list as brands, so the position maps straight to
                    // the tapped Brand.
                    MainActivity.acty.addFragment(new ModelListFragment(adapter.datas.get(position)), "Brand");
                }
            });
            rv.setAdapter(adapter);
        }
    }

    @Override
    public void setMenuItems() {
        try {
            // True only after an earlier bindData has published a list, as when the fragment is
            // attached again.
            if (MainActivity.acty.api.brands != null) {
                MainActivity.acty.filterView.bindFilterBrand();
            }
            // The filter button is shown only when online; it opens the right-side drawer if
            // closed and closes it if open.
            if (MainActivity.acty.api.checkInternet()) {
                MainActivity.acty.ivMFilter.setVisibility(View.VISIBLE);
                MainActivity.acty.ivMFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MainActivity.acty.drawer.isDrawerOpen(Gravity.RIGHT)) {
                            MainActivity.acty.drawer.closeDrawer(Gravity.RIGHT);
                        } else {
                            MainActivity.acty.drawer.openDrawer(Gravity.RIGHT);
                        }
                    }
                });
            }
            // Passes a new Brand with id 0 and null name to the filter view.
            MainActivity.acty.filterView.selectBrand(new Brand());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class BrandTask extends AsyncTask<Void, Void, ListResponse<Brand>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request starts; onPostExecute dismisses it
            // whatever the response status.
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected ListResponse<Brand> doInBackground(Void... voids) {
            // The brands request runs off the main thread.
            return MainActivity.acty.api.getBrands();
        }

        @Override
        protected void onPostExecute(ListResponse<Brand> response) {
            super.onPostExecute(response);
            MainActivity.acty.api.pDialog.dissmiss();
            // On a false status brands stays null, so the next onStart sends the request again.
            if (response.status) {
                brands = response.records;
                for(int i=0;i<brands.size();i++) {
                    String name = brands.get(i).name;
                }
                bindData();
            }
        }
    }
}
