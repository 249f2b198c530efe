/*
 * Shows the home screen as a grid of part categories that can switch between aftermarket and
 * accessory lists. It also fetches payment and PayPal settings into shared preferences. Each
 * request runs in a GetProductDataTask whose integer type picks both the Api call in
 * doInBackground and the handling in onPostExecute. Type 0 and type 4 refill the shared arrayList
 * that backs the adapters. The boolean isAftermarket records which list is showing, so a grid tap
 * opens the matching detail fragment. The fragment depends on the static MainActivity.acty, which
 * onAttach sets before onCreateView calls init.
 */
package com.zenvarel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvarel.adapter.HomeAdapter;
import com.zenvarel.adapter.HomeGridviewAdapter;
import com.zenvarel.illustration.IllustrationFragment;
import com.zenvarel.illustration.ProductPartNo;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.model.AftermarketCategoryBean;
import com.zenvarel.user.SparePartFragment2;
import com.zenvarel.utils.FragmentUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {
    private View v;
    private ListView listview;
    private GridView gridview;
    /**
     * Holds the categories currently displayed; the list and grid adapters are both built over
     * this same list, so clearing or refilling it changes what both views show.
     */
    private ArrayList<AftermarketCategoryBean> arrayList;
    private HomeAdapter adapter;
    private HomeGridviewAdapter gridadapter;
    private int last_id = 0;
    private Boolean isLoadmore = true;
    private TextView grid_img,btn_accessory;
    private RelativeLayout rel_btn;
    /**
     * True while aftermarket categories are showing and false for accessories; the grid click
     * handler reads it to choose the next fragment.
     */
    private boolean isAftermarket = true;
    private int userid;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in v because init looks up every child view through it.
        v = inflater.inflate(R.layout.home, container, false);
        FragmentUtils fragmentUtils = new FragmentUtils();
        fragmentUtils.CurrentFragment="spellbound.zenvarel.HomeFragment";
        init();
        return v;
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the shared activity reference here because onAttach runs before onCreateView, and
        // init and every task below use MainActivity.acty.
        MainActivity.acty=(MainActivity)activity;
        setMenuItems();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void init() {
        listview = (ListView) v.findViewById(R.id.listview);
        gridview = (GridView) v.findViewById(R.id.gridview);
        grid_img=(TextView)v.findViewById(R.id.grid_img);
        btn_accessory=(TextView)v.findViewById(R.id.btn_accessory);
        rel_btn=(RelativeLayout)v.findViewById(R.id.rel_btn);
        btn_accessory.setOnClickListener(this);
        grid_img.setOnClickListener(this);
        // Locks the filter drawer closed while the home screen is visible.
        MainActivity.acty.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,MainActivity.acty.nav_filter);

        // getString needs the fragment to be attached to a context and throws if it is not, so the
        // fallback passes the resource id and lets the activity resolve it.
        try {
            MainActivity.acty.setTitle(getString(R.string.home));
        }catch (Exception e)
        {
            MainActivity.acty.setTitle(R.string.home);
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("P1m2h3spellbound", Context.MODE_PRIVATE);
        // userid defaults to 0 when no uid has been saved; it is only sent by the type 1 request.
        userid = preferences.getInt("uid", 0);
        // This listener is replaced by the anonymous one set further down, since a view holds only
        // one item click listener; that is why this fragment's own onItemClick is empty.
        gridview.setOnItemClickListener(this);
        arrayList = new ArrayList<>();
        // Three independent requests start here, each guarded by its own connectivity check:
        // PayPal settings (3), aftermarket categories (0) and payment settings (2). Each opens and
        // dismisses the shared progress dialog in its own pre and post steps.
        if (MainActivity.acty.api.checkInternet()) {
            new GetProductDataTask(3).execute();
        }
        if (MainActivity.acty.api.checkInternet()) {
            new GetProductDataTask(0).execute();
        }
        if (MainActivity.acty.api.checkInternet()) {
            new GetProductDataTask(2).execute();
        }
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Both branches store the tapped category first, so it is already in preferences
                // when the next fragment is added. They then hide the home header and restore the
                // toolbar color; only the fragment and the FragmentNm value differ.
                if(isAftermarket){
                    setCategoryID(arrayList.get(position).getId(),arrayList.get(position).getName());
                    MainActivity.acty.FragmentNm="AfterMarket";
                    MainActivity.acty.ishome=false;
                    MainActivity.acty.ClickHome=false;
                    MainActivity.acty.addFragment(new AfterMarketSparepartFragment2(), "AfterMarketSparepartFragment2");
                    MainActivity.acty.rel_home.setVisibility(View.GONE);
                    MainActivity.acty.mTitle.setVisibility(View.VISIBLE);
                    MainActivity.acty.toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
                else
                {
                    setCategoryID(arrayList.get(position).getId(),arrayList.get(position).getName());
                    MainActivity.acty.FragmentNm="Accessory";
                    MainActivity.acty.ishome=false;
                    MainActivity.acty.ClickHome=false;
                    MainActivity.acty.addFragment(new AccessoryFragment2(), "AccessoryFragment2");
                    MainActivity.acty.rel_home.setVisibility(View.GONE);
                    MainActivity.acty.mTitle.setVisibility(View.VISIBLE);
                    MainActivity.acty.toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }

            }
        });

    }

    /**
     * Writes the chosen category id and name to the "Pref" file under CategoryId and CategoryName
     * for the fragment opened next.
     */
    public void setCategoryID(int cat_id,String cat_name){
        SharedPreferences preferences = getActivity().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("CategoryId", cat_id);
        editor.putString("CategoryName", cat_name);
        editor.commit();
        editor.apply();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Opens a detail fragment for a single part. The static isOpenPart flag is set before showing
     * it, so repeated calls do nothing while it is true. For example, two quick taps produce one
     * fragment.
     */
    public void onPartSelect(int id, int qty, String part_no, String product_name, double price, String currencySymbol, String image) {

        if (!IllustrationFragment.isOpenPart) {

            IllustrationFragment.isOpenPart = true;
            Spareparts spart = new Spareparts();
            spart.id = id;
            spart.product_name = product_name;
            spart.currency_symbol = currencySymbol;
            spart.sugg_qty = qty;
            spart.price = (float) price;
            spart.currency_id = 0;
            spart.partno = part_no;
            spart.image = image;

            // The part gets a one-entry part-number list whose number and id mirror the part's own
            // part_no and id.
            spart.product_part_no = new ArrayList<>();

            ProductPartNo pPrtNo = new ProductPartNo();
            pPrtNo.part_number = part_no;
            pPrtNo.id = id;
            spart.product_part_no.add(pPrtNo);

            SparePartFragment2 newFragment = new SparePartFragment2(spart);

            newFragment.show(MainActivity.acty.getSupportFragmentManager(), "Sparepart_detail");


        }

    }


    @Override
    public void onClick(View v) {
        // Toggles between the two category lists: the highlighted label turns white, the
        // background drawable swaps, isAftermarket flips, and the matching list reloads (type 4
        // for accessories, type 0 for aftermarket). The flag changes before the reload finishes.
        switch (v.getId()){
            case R.id.btn_accessory:
                btn_accessory.setTextColor(Color.WHITE);
                grid_img.setTextColor(Color.BLACK);
                rel_btn.setBackground(getResources().getDrawable(R.drawable.icrelhomereverd_bg));
                isAftermarket=false;
                if (MainActivity.acty.api.checkInternet()) {
                    new GetProductDataTask(4).execute();
                }

                break;
            case R.id.grid_img:
                isAftermarket=true;
                if (MainActivity.acty.api.checkInternet()) {
                    new GetProductDataTask(0).execute();
                }
                rel_btn.setBackground(getResources().getDrawable(R.drawable.icrelhome_bg));
                grid_img.setTextColor(Color.WHITE);
                btn_accessory.setTextColor(Color.BLACK);
                break;
        }

    }

    /**
     * Runs one Api request chosen by type: 0 aftermarket categories, 1 product data, 2 payment
     * settings, 3 PayPal settings, 4 accessory categories. Any other type returns an empty string
     * without calling the server.
     */
    private class GetProductDataTask extends AsyncTask<Void, Void, String> {
        int type = 0;

        public GetProductDataTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (type == 0)  // for loading home data
                return MainActivity.acty.api.GetAfterMatketCategoryList();
            else if (type == 1)
                return MainActivity.acty.api.getProductdata(userid, last_id);
            else if (type == 2)
                // for loading payment data
                return MainActivity.acty.api.getPaymentInfo();
            else if (type == 3)
                // for loading PayPal data
                return MainActivity.acty.api.GetPayPalGetWay();
            else if (type == 4)
                // for loading accessory categories
                return MainActivity.acty.api.GetAccessoryCategoryList();
            else
                return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before any parsing, so a parse failure below still leaves
            // the screen usable.
            MainActivity.acty.api.pDialog.dissmiss();
            super.onPostExecute(s);
            if (type == 0) {
                getProductData(s);
            } else if (type == 1) {

            } else if (type == 2) {
                try {
                    JSONArray array = new JSONArray(s);
                    // Each entry writes the same three keys, so with several entries the last
                    // one's values remain. For example, two entries leave the second entry's
                    // merchant_id.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String merchant_id = object.getString("merchant_id");
                        String secretKey = object.getString("secretKey");
                        String private_key = object.getString("private_key");

                        SharedPreferences preferences = getActivity().getSharedPreferences("MyPreferance", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("marchantId", merchant_id);
                        editor.putString("secretKey", secretKey);
                        editor.putString("private_key", private_key);
                        editor.commit();
                        editor.apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (type == 3) {
                // An empty response ends here, before JSON parsing.
                if(s.equals(""))
                    return;
                try {
                    JSONArray array = new JSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // These two values are read but not stored. getString throws when a key is
                        // absent, so an entry missing either one stores no client id, because the
                        // exception skips to the catch.
                        object.getString("paypal_merchant_id");
                        object.getString("paypal_id");
                        String paypal_client_id = object.getString("paypal_client_id");

                        SharedPreferences preferences = getActivity().getSharedPreferences("MyPreferance", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("paypal_client_id", paypal_client_id);
                        editor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (type == 4) {

                // The list is emptied before parsing, so a response that fails to parse leaves an
                // empty grid or only the entries added before the failure.
                if (arrayList != null)
                    arrayList.clear();

                try {
                    JSONArray array = new JSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        AftermarketCategoryBean categoryBean = new AftermarketCategoryBean();
                        categoryBean.setId(object.getInt("id"));
                        categoryBean.setName(object.getString("name"));
                        categoryBean.setUrl(object.getString("url"));

                        arrayList.add(categoryBean);
                        // The grid adapter is rebuilt after each added entry; the last one built
                        // covers the whole list.
                        gridadapter = new HomeGridviewAdapter(getActivity(), arrayList);
                        gridview.setAdapter(gridadapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Refills arrayList from a JSON array of objects with id, name and url, then attaches new
         * adapters over it to both the list and the grid. Parsing stops at the first malformed
         * entry, and the entries added before it stay shown.
         */
        public void getProductData(String s) {
            try {
                if (arrayList != null)
                    arrayList.clear();

                JSONArray array = new JSONArray(s);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    AftermarketCategoryBean categoryBean = new AftermarketCategoryBean();
                    categoryBean.setId(object.getInt("id"));
                    categoryBean.setName(object.getString("name"));
                    categoryBean.setUrl(object.getString("url"));

                    arrayList.add(categoryBean);
                    adapter = new HomeAdapter(getActivity(), arrayList);
                    listview.setAdapter(adapter);

                    // for Gridview
                    gridadapter = new HomeGridviewAdapter(getActivity(), arrayList);
                    gridview.setAdapter(gridadapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMenuItems() {

    }




}
