/*
 * Shows a browsable, sortable catalogue of accessory products in two views that can be swapped, a
 * list and a grid, and opens a detail dialog when a product is tapped. Background tasks load data:
 * one builds the category tree for a pick-one dialog, one loads the first page of products, and
 * one appends further pages. Each first-page request replaces the shared product list and both
 * adapters. Each later page is added to that same list. The category, sort key, search text and
 * paging cursor live in fields that every request reads, so a change to any of them is followed by
 * a reset of the cursor and a fresh first-page load.
 */
package com.zenvarel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.adapter.AccessoryAdapter;
import com.zenvarel.adapter.AccessoryGride_adapter;
import com.zenvarel.adapter.ExpandListAdapter;
import com.zenvarel.illustration.IllustrationFragment;
import com.zenvarel.illustration.ProductPartNo;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.model.AccessoriesBean;
import com.zenvarel.model.AfterMarketChildBean;
import com.zenvarel.model.AftermarketCategoryBean;
import com.zenvarel.user.SparePartFragment2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the static MainActivity.acty for the toolbar icons, drawer, title, progress dialog and
 * network API, so it must be attached to a MainActivity before any view or task code runs.
 */
public class AccessoryFragment2 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    private Spinner category_spinner;
    private Spinner spinner_price;
    private ListView listView;
    private AccessoryAdapter adapter;
    private ArrayList<AccessoriesBean> arrayList;
    /**
     * False until a sort other than the first is picked; from then on, picking the first sort
     * again also reloads instead of being ignored.
     */
    private Boolean checkval = false;
    private GridView gridview;
    private EditText edtpartno;
    private ArrayList<String> CategoryList;
    private ArrayList<Integer> CategoryListId;
    private TextView txt_category;
    /**
     * Category sent with every product request; 0 is the "All" entry added at the top of the
     * category tree.
     */
    private int categoryId = 0;
    /**
     * Paging cursor sent with each product request and replaced by the response's last_id, so each
     * later page continues where the previous response ended.
     */
    private int pricelast_Id = 0;
    /**
     * Sort key sent with each product request; every reset path sets it back to "atoz".
     */
    private String priceval;
    /**
     * Cleared when a later-page request returns an empty string or an empty product array, which
     * stops the scroll listeners from asking for more until a reset sets it again.
     */
    private boolean isPriceLoadmore = true;
    /**
     * True while a product page request is on its way; the scroll listeners start no other.
     */
    private boolean isPriceLoading = false;
    private Dialog dialog;
    /**
     * Looks up category groups by display name while the tree is built, so children of two
     * categories with the same name end up in one group.
     */
    private LinkedHashMap<String, AftermarketCategoryBean> mySection = new LinkedHashMap<String, AftermarketCategoryBean>();
    /**
     * Groups in the order they were first added, which is the order the dialog's expandable list
     * shows them.
     */
    private ArrayList<AftermarketCategoryBean> SectionList = new ArrayList<AftermarketCategoryBean>();
    private ExpandListAdapter listAdapter;
    private AccessoryGride_adapter gridadapter;
    /**
     * Index of the group open in the category dialog, or -1 when none is open; it is a field, so
     * it carries over to the next time the dialog opens.
     */
    private int lastExpandedPosition = -1;
    ExpandableListView expandableListView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.accession_activity, container, false);
        init();

        return rootView;
    }

    /**
     * Stores the activity in the static reference before setMenuItems uses it; the toggle handlers
     * set there touch listView and gridview, which init assigns only once onCreateView runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        MainActivity.acty = (MainActivity) activity;
        setMenuItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.acty.ishome = true;
    }

    /**
     * Shows the two toolbar toggles and makes them swap which of the two views is visible; both
     * views keep their adapters and data, so a swap needs no reload.
     */
    public void setMenuItems() {
        MainActivity.acty.img_grid.setVisibility(View.VISIBLE);
        MainActivity.acty.img_list.setVisibility(View.VISIBLE);
        MainActivity.acty.img_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.INVISIBLE);
            }
        });

        MainActivity.acty.img_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setVisibility(View.INVISIBLE);
                gridview.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds the views, starts the category-tree load and the first product load, and wires up the
     * sort spinner, the category dialog, the search button, paging on scroll and item taps.
     */
    public void init() {
        category_spinner = (Spinner) rootView.findViewById(R.id.category_spinner);
        spinner_price = (Spinner) rootView.findViewById(R.id.spinner_price);
        listView = (ListView) rootView.findViewById(R.id.listview);
        final ImageView img_search = (ImageView) rootView.findViewById(R.id.img_search);
        gridview = (GridView) rootView.findViewById(R.id.gridview);

        arrayList = new ArrayList<>();
        edtpartno = (EditText) rootView.findViewById(R.id.edtpartno);
        CategoryList = new ArrayList<>();
        CategoryListId = new ArrayList<>();
        txt_category = (TextView) rootView.findViewById(R.id.txt_category);

        listView.setOnItemClickListener(this);

        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);

        // The fallback passes the resource id instead of a resolved string, which lets the
        // activity look up the text itself.
        try{
            MainActivity.acty.setTitle(getString(R.string.accessories));
        }
        catch (Exception e)
        {
            MainActivity.acty.setTitle(R.string.accessories);
        }

            // Type 0 fetches the category tree only; it does not touch the product list or the
            // loading flag.
            if (MainActivity.acty.api.checkInternet()) {
            new AccessoriesTask(0).execute();
        }

        // Locks the filter drawer closed for as long as this screen is in use.
        MainActivity.acty.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.acty.nav_filter);

        // Each sort change sets priceval before it starts the task, because the task reads
        // priceval when it runs. For example, picking position 2 sets "lowtohigh", resets the
        // cursor to 0 and loads page one in that order.
        spinner_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Every sort change that reloads restarts paging from cursor 0 with paging
                // re-enabled. The first report of position 0 reloads nothing, so it keeps the
                // cursor of the page already shown.
                if (position != 0 || checkval) {
                    isPriceLoadmore = true;
                    pricelast_Id = 0;
                }
                switch (position) {
                    case 0:
                        priceval = "atoz";
                        if (MainActivity.acty.api.checkInternet()) {
                            if (checkval) {
                                new AccessoriesTask(1).execute();
                            }
                        }
                        if (arrayList != null && checkval) {
                            arrayList.clear();
                            if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                        }
                        break;

                    case 1:
                        pricelast_Id = 0;
                        checkval = true;
                        priceval = "ztoa";
                        if (MainActivity.acty.api.checkInternet()) {
                            new AccessoriesTask(1).execute();
                        }
                        if (arrayList != null) {
                            arrayList.clear();
                            if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                        }

                        break;

                    case 2:
                        checkval = true;
                        priceval = "lowtohigh";
                        if (MainActivity.acty.api.checkInternet()) {
                            new AccessoriesTask(1).execute();
                        }
                        if (arrayList != null) {
                            arrayList.clear();
                            if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                        }
                        break;

                    case 3:
                        checkval = true;
                        priceval = "hightolow";
                        if (MainActivity.acty.api.checkInternet()) {
                            new AccessoriesTask(1).execute();
                        }
                        if (arrayList != null) {
                            arrayList.clear();
                            if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                        }

                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Uses the category saved under "CategoryId" in the "Pref" preferences, or 0 ("All") if
        // none is stored; if the lookup throws, the error is only logged and categoryId keeps its
        // current value.
        try {
            categoryId = getActivity().getApplicationContext().getSharedPreferences("Pref", Context.MODE_PRIVATE).getInt("CategoryId", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First product load on view creation, starting from cursor 0 in "atoz" order.
        pricelast_Id = 0;
        priceval = "atoz";
        isPriceLoadmore = true;
        if (MainActivity.acty.api.checkInternet()) {
            new AccessoriesTask(1).execute();
        }
        if (arrayList != null) {
            arrayList.clear();
        }

        category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Builds a new dialog on each tap over the shared SectionList, so it shows whatever tree
        // the last type-0 result left.
        txt_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.expandedlistview_alert);
                dialog.setTitle("");
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                expandableListView = (ExpandableListView) dialog.findViewById(R.id.expandableListView);

                    listAdapter = new ExpandListAdapter(getActivity(), SectionList);
                    expandableListView.setAdapter(listAdapter);

                    // GetDipsFromPixel scales by screen density; at density 2.0 the bounds become
                    // 780 - 80 = 700 and 780 - 20 = 760.
                    expandableListView.setIndicatorBounds(780 - GetDipsFromPixel(40), 780 - GetDipsFromPixel(10));

                    expandableListView.setOnChildClickListener(myListItemClicked);
                expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // keep only one group expanded at a time
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {
                            // Collapsing a group that is not expanded in a newly built dialog does
                            // nothing, so a stale index carried over from an earlier dialog does
                            // no harm.
                            expandableListView.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;


                    }
                });


                    dialog.show();


                }

        });
        // An empty field only shows a toast. Otherwise the search restarts paging in "atoz" order.
        // The part-number text is read inside every product request, not only here, so it also
        // filters later pages and sort changes.
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtpartno.getText().toString().isEmpty()) {
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.edt_Val, Toast.LENGTH_SHORT);
                } else {
                    hideSoftKeyboard();
                    pricelast_Id = 0;
                    priceval = "atoz";
                    isPriceLoadmore = true;
                    if (arrayList != null) {
                        arrayList.clear();
                        if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                    }
                    if (MainActivity.acty.api.checkInternet()) {
                        new AccessoriesTask(1).execute();
                    }
                }
            }
        });


        // Asks for the next page when scrolling changes state with the last row in view. For
        // example, with 20 rows loaded, a last visible position of 19 starts a type-2 request. The
        // loading flag keeps a second request from starting while one is still on its way.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (!isPriceLoadmore || isPriceLoading || adapter == null) {
                    return;
                }
                if (listView.getLastVisiblePosition() == adapter.getCount() - 1) {
                    if (MainActivity.acty.api.checkInternet()) {
                        new AccessoriesTask(2).execute();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Same rule as the list listener, measured against the grid adapter; both adapters share
        // one list, so their counts match.
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (!isPriceLoadmore || isPriceLoading || gridadapter == null) {
                    return;
                }
                if (gridview.getLastVisiblePosition() == gridadapter.getCount() - 1) {
                    if (MainActivity.acty.api.checkInternet()) {
                        new AccessoriesTask(2).execute();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {


            }

        });

        // Grid positions map straight onto arrayList because the grid adapter wraps that same
        // list.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onPartSelect(arrayList.get(i).getId(), arrayList.get(i).getSuggQty(),
                        arrayList.get(i).getPartNumber(), arrayList.get(i).getName(),
                        arrayList.get(i).getPrice(), arrayList.get(i).getCurrencySymbol(),
                        arrayList.get(i).getImage());
            }
        });
    }

    /**
     * Choosing a child sets the category and its label, resets the cursor and sort, clears the
     * shown products and loads page one for that category before closing the dialog.
     */
    private ExpandableListView.OnChildClickListener myListItemClicked = new ExpandableListView.OnChildClickListener() {

        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPos, int childPos, long id) {

            AftermarketCategoryBean headerInfo = SectionList.get(groupPos);
            ArrayList<AfterMarketChildBean> detailList = headerInfo.getChildList();
            AfterMarketChildBean detailInfo = detailList.get(childPos);
            categoryId = detailInfo.getId();
            txt_category.setText(detailInfo.getChildname());
            pricelast_Id = 0;
            priceval = "atoz";
            isPriceLoadmore = true;
            if (arrayList != null) {
                arrayList.clear();
                if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
            }
            if (MainActivity.acty.api.checkInternet()) {
                new AccessoriesTask(1).execute();
            }
            dialog.dismiss();
            // Returning false reports the click as not handled, so the list's default click
            // handling still runs.
            return false;
        }
    };

    /**
     * Multiplies by screen density and adds 0.5 so the cast rounds to the nearest whole number: 40
     * at density 1.5 gives 60.5, which becomes 60.
     */
    public int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    public void onClick(View view) {
        switch (rootView.getId()) {

        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * List positions index arrayList directly, since the list adapter wraps that same list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        onPartSelect(arrayList.get(i).getId(), arrayList.get(i).getSuggQty(),
                arrayList.get(i).getPartNumber(), arrayList.get(i).getName(),
                arrayList.get(i).getPrice(), arrayList.get(i).getCurrencySymbol(),
                arrayList.get(i).getImage());
    }

    /**
     * Wraps the tapped product in a spare-part model with one part-number entry and shows it as a
     * dialog fragment.
     */
    public void onPartSelect(int id, int sugg_qty, String partno, String product_name, double price, String currency_symbol, String image) {
        // The static flag allows only one detail dialog at a time; this method sets it and never
        // clears it, so a second tap opens nothing until other code resets it.
        if (!IllustrationFragment.isOpenPart) {
            IllustrationFragment.isOpenPart = true;
            ArrayList<ProductPartNo> productPartNos;

            Spareparts sparePartModel = new Spareparts();
            sparePartModel.id = id;
            sparePartModel.product_name = product_name;
            sparePartModel.currency_symbol = currency_symbol;
            sparePartModel.sugg_qty = sugg_qty;
            // The price is narrowed from double to float for the model, and currency_id is always
            // 0.
            sparePartModel.price = (float) price;
            sparePartModel.currency_id = 0;
            sparePartModel.partno = partno;
            sparePartModel.image = image;

            productPartNos = new ArrayList<>();

            ProductPartNo productPartNo = new ProductPartNo();
            productPartNo.part_number = partno;
            productPartNo.id = id;

            productPartNos.add(productPartNo);
            sparePartModel.product_part_no = productPartNos;
            SparePartFragment2 sparePartFragment = new SparePartFragment2(sparePartModel);
            sparePartFragment.show(MainActivity.acty.getSupportFragmentManager(), "Sparepart_detail");
        }
    }

    /**
     * Runs one server call off the main thread and applies its result to the shared fields on the
     * main thread.
     */
    private class AccessoriesTask extends AsyncTask<Void, Void, String> {
        /**
         * 0 loads the category tree, 1 loads a first page that replaces the list, 2 loads a page
         * that is appended; any other value fetches nothing.
         */
        int type = 0;

        AccessoriesTask(int type) {
            this.type = type;
        }

        /**
         * Sets the loading flag on the main thread before the background work starts, so a scroll
         * event that arrives while the request is out sees it and returns.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
            if (type != 0) {
                isPriceLoading = true;
            }
        }

        /**
         * Types 1 and 2 make the same call with the cursor, sort, category and search text as they
         * are when the task runs; they differ only in how onPostExecute applies the result.
         */
        @Override
        protected String doInBackground(Void... voids) {
            if (type == 0) {
                return MainActivity.acty.api.GetAccessoryCategoryList();
            } else if (type == 1) {
                return MainActivity.acty.api.getPriceHighLow(pricelast_Id, priceval, categoryId, edtpartno.getText().toString());
            } else if (type == 2) {
                return MainActivity.acty.api.getPriceHighLow(pricelast_Id, priceval, categoryId, edtpartno.getText().toString());
            } else {
                return "";
            }

        }

        /**
         * The progress dialog is closed and the loading flag cleared before any parsing, so an
         * early return or a parse error still lets paging resume.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            MainActivity.acty.api.pDialog.dissmiss();
            if (type != 0) {
                isPriceLoading = false;
            }
            if (type == 0) {
                try {
                    AfterMarketChildBean productDetail = new AfterMarketChildBean();
                    JSONArray jarray = new JSONArray(s);
                    // The first group is "All" with one "All" child of id 0. Id 0 is also the
                    // categoryId used when no preference is stored. Each type-0 result replaces
                    // the tree, so a view made again does not list every category twice.
                    mySection.clear();
                    SectionList.clear();
                    addProduct(getString(R.string.all), 0,
                            getString(R.string.all), 0);
                    // Builds the tree through addProduct, one call per child, so a category with
                    // no children never gets a group in SectionList.
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject object = jarray.getJSONObject(i);
                        AftermarketCategoryBean category = new AftermarketCategoryBean();
                        category.setId(object.getInt("id"));
                        category.setName(object.getString("name"));
                        category.setUrl(object.getString("url"));
                        JSONArray jarray1 = object.getJSONArray("child");
                        for (int k = 0; k < jarray1.length(); k++) {
                            JSONObject object1 = jarray1.getJSONObject(k);
                            productDetail.setChildname(object1.getString("name"));
                            productDetail.setId(object1.getInt("id"));
                            category.childList.add(productDetail);
                            addProduct(category.getName(),
                                    category.getId(), productDetail.getChildname(), productDetail.getId());

                        }

                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == 1) {
                try {
                    // A type-1 result always starts from an empty list, even if the caller already
                    // cleared it. An empty response leaves the list empty and the old adapters in
                    // place, told of the change.
                    if (arrayList != null) {
                        arrayList.clear();
                        if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                    }
                    if (s.equals("")) {
                        return;
                    }

                    // The cursor is taken from last_id before the products are read, so a failure
                    // while reading products still moves the cursor forward.
                    JSONObject object = new JSONObject(s);
                    JSONArray jarray = object.optJSONArray("product_dict");
                    pricelast_Id = object.getInt("last_id");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject job = jarray.getJSONObject(i);
                        AccessoriesBean model = new AccessoriesBean();
                        model.setSuggQty(job.getInt("sugg_qty"));
                        model.setName(job.getString("name"));
                        model.setPrice(job.getDouble("price"));
                        model.setCurrencySymbol(job.getString("currency_symbol"));
                        model.setPartNumber(job.getString("part_number"));
                        model.setId(job.getInt("id"));
                        model.setImage(job.getString("image"));
                        arrayList.add(model);
                    }
                    // Fresh adapters are set on both views over the same list each time, which
                    // keeps list and grid positions in step for item clicks.
                    adapter = new AccessoryAdapter(getActivity(), arrayList);
                    listView.setAdapter(adapter);

                    gridadapter = new AccessoryGride_adapter(getActivity(), arrayList);
                    gridview.setAdapter(gridadapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == 2) {
                try {
                    // An empty response means no more pages; the list already shown stays as it
                    // is.
                    if (s.equals("")) {
                        isPriceLoadmore = false;
                        return;
                    }

                    JSONObject object = new JSONObject(s);
                    JSONArray jarray = object.optJSONArray("product_dict");
                    pricelast_Id = object.getInt("last_id");
                    // An empty page also stops paging, but the cursor from this response is still
                    // kept.
                    if (jarray.length() == 0) {
                        isPriceLoadmore = false;
                    }
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject job = jarray.getJSONObject(i);
                        AccessoriesBean model = new AccessoriesBean();
                        model.setSuggQty(job.getInt("sugg_qty"));
                        model.setName(job.getString("name"));
                        model.setPrice(job.getDouble("price"));
                        model.setCurrencySymbol(job.getString("currency_symbol"));
                        model.setPartNumber(job.getString("part_number"));
                        model.setId(job.getInt("id"));
                        model.setImage(job.getString("image"));
                        arrayList.add(model);
                    }
                    // Both adapters are notified because they share arrayList; a type-2 result
                    // only comes after a type-1 result has created them, since the scroll
                    // listeners wait for a non-null adapter.
                    adapter.notifyDataSetChanged();
                    gridadapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Finds or creates the group for headerName, adds one new child to it, and returns the group's
     * index in SectionList. For example, the "All" call on an empty tree creates group 0 and
     * returns 0, and two calls for the same next category both return 1.
     */
    private  int addProduct(String headerName, int headerid, String itemname,
                            int itemid) {
        // A header seen before keeps its first id, even if a later call passes a different one.
        AftermarketCategoryBean headerInfo = mySection.get(headerName);
        if (headerInfo == null) {
            headerInfo = new AftermarketCategoryBean();
            headerInfo.setName(headerName);
            headerInfo.setId(headerid);
            mySection.put(headerName, headerInfo);
            SectionList.add(headerInfo);
        }


        ArrayList<AfterMarketChildBean> productList = headerInfo.getChildList();

        AfterMarketChildBean detailInfo = new AfterMarketChildBean();
        detailInfo.setChildname(itemname);
        detailInfo.setId(itemid);
        productList.add(detailInfo);


        headerInfo.setChildList(productList);
        return SectionList.indexOf(headerInfo);
    }
    /**
     * Opens every group the adapter reports; listAdapter and expandableListView are set only once
     * the category dialog has been opened.
     */
    private void expandAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Closes every group; it has the same precondition as expandAll, since both use the dialog's
     * adapter and list.
     */
    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.collapseGroup(i);
        }
    }
}
