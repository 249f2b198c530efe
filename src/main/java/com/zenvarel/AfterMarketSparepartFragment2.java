/*
 * Shows aftermarket spare parts as a paged, sortable list and grid, filtered by a category and by
 * the typed part number, and opens a detail dialog for a tapped part. init starts two background
 * loads: the category tree (task type 0) and the first product page (type 1). The sort spinner,
 * the search button and a category pick each reset the paging cursor and reload type 1, which
 * replaces the shown items. Scrolling to the last item loads type 2, which appends the next page
 * from the cursor. The list and grid adapters both read the one aftermarketArraylist, so every
 * change goes through notifyDataSetChanged on both.
 */
package com.zenvarel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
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

import com.zenvarel.adapter.AfterMarketSparepartAdapter;
import com.zenvarel.adapter.AftermarketSparepartGridAdapter;
import com.zenvarel.adapter.ExpandListAdapter;
import com.zenvarel.illustration.IllustrationFragment;
import com.zenvarel.illustration.ProductPartNo;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.model.AfterMarketChildBean;
import com.zenvarel.model.AftermarketBean;
import com.zenvarel.model.AftermarketCategoryBean;
import com.zenvarel.user.SparePartFragment2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfterMarketSparepartFragment2 extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Root view inflated in onCreateView; init looks up every widget inside it.
     */
    private View v;

    private ListView listView;
    private GridView gridview;
    private AfterMarketSparepartAdapter adapter;
    private EditText edtpartno;
    private Spinner spinner_price, category_spinner;
    private ArrayList<AftermarketBean> aftermarketArraylist;
    private AftermarketSparepartGridAdapter gridadapter;
    /**
     * Category filter sent with each product request: read from the "CategoryId" preference (0 if
     * absent) and replaced by the id of a picked category child.
     */
    private int categoryId = 0;
    /**
     * Paging cursor: 0 asks for the first page, and each response's "last_id" replaces it for the
     * next request.
     */
    private int pricelast_Id = 0;
    /**
     * Cleared when a next page comes back with an empty "product_dict" array, which stops the
     * scroll listeners from loading more until a search, sort or category pick sets it again.
     */
    private boolean isPriceLoadmore = true;
    // True while a product page request is on its way; the scroll listeners start no other.
    private boolean isPriceLoading = false;
    /**
     * Sort key sent to the server: "atoz", "ztoa", "lowtohigh" or "hightolow", matching spinner
     * positions 0 to 3.
     */
    private String priceval;
    /**
     * Becomes true once spinner position 1, 2 or 3 is picked and stays true, so a later pick of
     * position 0 reloads while the first automatic report of 0 does not.
     */
    private Boolean SpinnerPrice = false;
    private TextView txt_category;
    private Dialog dialog;
    ExpandableListView expandableListView;
    private ExpandListAdapter listAdapter;
    /**
     * Maps a header name to its group bean so addProduct can attach each child to an existing
     * group instead of making a new one.
     */
    private LinkedHashMap<String, AftermarketCategoryBean> mySection = new LinkedHashMap<String, AftermarketCategoryBean>();
    /**
     * The same group beans in insertion order; the category dialog's adapter shows them, and a
     * group position indexes straight into this list.
     */
    private ArrayList<AftermarketCategoryBean> SectionList = new ArrayList<AftermarketCategoryBean>();
    /**
     * Group last expanded in the category dialog, or -1 when none has been.
     */
    private int lastExpandedPosition = -1;
    /**
     * Inflates the layout and wires it through init before returning it, so init runs each time
     * the view is made again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.aftermarket_sparepart, container, false);
        init();
        return v;

    }

    /**
     * Below API 23 this overload stores the host as MainActivity.acty and sets the toolbar
     * buttons; the Context overload does the same for any Activity context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
                MainActivity.acty = (MainActivity) activity;
            setMenuItems();
        }
    }

    /**
     * setMenuItems runs here, before onCreateView, so its click listeners read listView and
     * gridview only when tapped, after init has filled them.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        {
            if (context instanceof Activity){

                MainActivity.acty = (MainActivity) context;
                setMenuItems();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.acty.ishome = true;
    }
    /**
     * Marks this screen as the current one on the host and makes the two toolbar buttons switch
     * which view shows; both views keep the same data, so switching needs no reload.
     */
    public void setMenuItems() {
        MainActivity.acty.Fnm = "AfterMarketSparepartFragment2";
        MainActivity.acty.img_grid.setVisibility(View.VISIBLE);
        MainActivity.acty.img_list.setVisibility(View.VISIBLE);
        MainActivity.acty.img_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.INVISIBLE);
            }
        });

        MainActivity.acty.img_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.INVISIBLE);
                gridview.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Needs v set and MainActivity.acty attached. The category tree load starts first; the stored
     * category is read before the first product page so that page is filtered by it.
     */
    public void init() {
        spinner_price=(Spinner)v. findViewById(R.id.spinner_price);
        category_spinner=(Spinner)v. findViewById(R.id.category_spinner);
        listView = (ListView) v.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        ImageView img_search = (ImageView) v.findViewById(R.id.img_search);
        gridview = (GridView) v.findViewById(R.id.gridview);


        edtpartno = (EditText) v.findViewById(R.id.edtpartno);
        aftermarketArraylist = new ArrayList<>();

        txt_category=(TextView)v.findViewById(R.id.txt_category);
        txt_category.setText(getResources().getString(R.string.category));
        txt_category.setOnClickListener(this);

        img_search.setOnClickListener(this);
        // Locks the filter drawer closed while this screen is shown.
        MainActivity.acty.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,MainActivity.acty. nav_filter);
        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);
        try
        {
            MainActivity.acty.setTitle(getString(R.string.menu_part_number_search));
        }catch (Exception e) {MainActivity.acty.setTitle(R.string.menu_part_number_search);}
        if (MainActivity.acty.api.checkInternet())
            new AftermarketSparepartTask(0).execute();

        spinner_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first report of position 0 reloads nothing, so it keeps the cursor of the
                // page already shown.
                if (position != 0 || SpinnerPrice) {
                    isPriceLoadmore = true;
                    pricelast_Id = 0;
                }
                switch (position) {
                    case 0:
                        priceval = "atoz";

                        // the initial selection does not reload; only a later return to this sort does
                        if (MainActivity.acty.api.checkInternet() && SpinnerPrice)
                            new AftermarketSparepartTask(1).execute();

                        if (aftermarketArraylist != null && SpinnerPrice) {

                            aftermarketArraylist.clear();
                            if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                        }

                        break;
                    // Positions 1 to 3 each store their sort key, start a first-page load and
                    // empty the shown items at once, so old rows do not stay in view while the
                    // request runs.
                    case 1:
                        priceval = "ztoa";
                        SpinnerPrice = true;
                        if (MainActivity.acty.api.checkInternet())
                            new AftermarketSparepartTask(1).execute();

                        if (aftermarketArraylist != null) {

                            aftermarketArraylist.clear();
                            if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                        }
                        break;
                    case 2:
                        priceval = "lowtohigh";

                        SpinnerPrice = true;

                        if (MainActivity.acty.api.checkInternet())
                            new AftermarketSparepartTask(1).execute();

                        if (aftermarketArraylist != null) {

                            aftermarketArraylist.clear();
                            if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                        }
                        break;
                    case 3:
                        priceval = "hightolow";
                        SpinnerPrice = true;
                        if (MainActivity.acty.api.checkInternet())
                            new AftermarketSparepartTask(1).execute();

                        if (aftermarketArraylist != null) {

                            aftermarketArraylist.clear();
                            if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A failure here only prints the trace and keeps categoryId at 0.
        try {
            SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences(
                    "Pref", Context.MODE_PRIVATE);
            categoryId = prefs.getInt("CategoryId",0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Sets the default sort and cursor before the first product request reads them on the
        // background thread.
        priceval= "atoz";
        pricelast_Id = 0;
        isPriceLoadmore = true;


        if (MainActivity.acty.api.checkInternet())
            new AftermarketSparepartTask(1).execute();

        // Empties the list at once; the type 1 result clears it again before filling it.
        if (aftermarketArraylist != null)
        aftermarketArraylist.clear();

        // Category choice comes from the txt_category dialog, so this spinner's selections change
        // nothing.
        category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // load the next page once the last item becomes visible
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isPriceLoadmore && !isPriceLoading && adapter != null) {
                    // Loads when the last visible row is the last item, e.g. 20 items and last
                    // visible position 19; isPriceLoading keeps a second request from starting
                    // while one is pending.
                    if (listView.getLastVisiblePosition() == adapter.getCount() - 1) {
                        if (MainActivity.acty.api.checkInternet())
                            new AftermarketSparepartTask(2).execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isPriceLoadmore && !isPriceLoading && adapter != null) {
                    // Compares with the list adapter's count, which equals the grid's because both
                    // adapters read the same list.
                    if (gridview.getLastVisiblePosition() == adapter.getCount() - 1) {
                        if (MainActivity.acty.api.checkInternet())
                            new AftermarketSparepartTask(2).execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The grid position indexes aftermarketArraylist directly, as in the list's onItemClick.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                onPartSelect(aftermarketArraylist.get(position).getId(),
                        aftermarketArraylist.get(position).getSuggQty(),
                        aftermarketArraylist.get(position).getPartNumber(),
                        aftermarketArraylist.get(position).getName(),
                        aftermarketArraylist.get(position).getPrice(),
                        aftermarketArraylist.get(position).getCurrencySymbol(),
                        aftermarketArraylist.get(position).getImageurl());
            }
        });

    }

    /**
     * type selects the request and how onPostExecute treats the reply: 0 the category tree, 1 a
     * first product page that replaces the items, 2 a next page that is appended.
     */
    public class AftermarketSparepartTask extends AsyncTask<Void, Void, String> {
        int type = 0;

        AftermarketSparepartTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The host's progress dialog is shown for every request and dismissed in
            // onPostExecute.
            MainActivity.acty.api.pDialog.show();
            if (type != 0)
                isPriceLoading = true;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Types 1 and 2 send the same request with the current cursor, sort, category and
            // part-number text; only onPostExecute treats them differently.
            if (type == 0) {
                return MainActivity.acty.api.GetAfterMatketCategoryList();
            } else if (type == 1) {

                return MainActivity.acty.api.getPriceAfterMarketSparpart(pricelast_Id, priceval,categoryId,edtpartno.getText().toString());
            } else if (type == 2) {
                return MainActivity.acty.api.getPriceAfterMarketSparpart(pricelast_Id, priceval, categoryId, edtpartno.getText().toString());
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // isPriceLoading is cleared before any parsing, so a reply that fails to parse still
            // lets later scrolls load.
            MainActivity.acty.api.pDialog.dissmiss();
            if (type != 0)
                isPriceLoading = false;

            if (type == 0) {
                try {

                    JSONArray jsonArray = new JSONArray(s);
                    // Each result replaces the tree, so a view made again does not list every
                    // category twice.
                    mySection.clear();
                    SectionList.clear();

                    // Adds an "All" group with one "All" child of id 0 first, so group 0 lets the
                    // user drop the category filter.
                    addProduct(getString(R.string.all),0, getString(R.string.all),0);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // This bean collects its children but is not stored; the dialog's groups
                        // are built by addProduct, so a parent with no children gets no group.
                        AftermarketCategoryBean aftermarketCategoryBean=new AftermarketCategoryBean();
                        aftermarketCategoryBean.setId(jsonObject.getInt("id"));
                        aftermarketCategoryBean.setName( jsonObject.getString("name"));
                        aftermarketCategoryBean.setUrl(jsonObject.getString("url"));
                        JSONArray jsonChildArray=jsonObject.getJSONArray("child");
                        for (int j = 0; j < jsonChildArray.length(); j++) {
                            JSONObject jsonchildObject = jsonChildArray.getJSONObject(j);
                            AfterMarketChildBean afterMarketChildBean=new AfterMarketChildBean();
                            afterMarketChildBean.setChildname(jsonchildObject.getString("name"));
                            afterMarketChildBean.setId(jsonchildObject.getInt("id"));
                            aftermarketCategoryBean.getChildList().add(afterMarketChildBean);
                            // Groups children by parent name, so two parents with the same name
                            // merge into one group.
                            addProduct(aftermarketCategoryBean.getName(), aftermarketCategoryBean.getId() , afterMarketChildBean.getChildname(), afterMarketChildBean.getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == 1) {

                try
                {
                    // A first page always starts from an empty list, so only the last of several
                    // reloads shows. On an empty response the list stays cleared and the adapters
                    // are left as they were, told of the change.
                    aftermarketArraylist.clear();
                    if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                    if (s.equals(""))
                        return;
                    // Any parse error, such as a missing "last_id", is caught below and leaves the
                    // list empty and the adapters unchanged.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.optJSONArray("product_dict");
                    pricelast_Id = jsonObject.getInt("last_id");

                    if (jsonArray != null)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            AftermarketBean aftermarketBean = new AftermarketBean();
                            aftermarketBean.setSuggQty(jsonObject1.getInt("sugg_qty"));
                            aftermarketBean.setName(jsonObject1.getString("name"));
                            aftermarketBean.setPrice(jsonObject1.getDouble("price"));
                            aftermarketBean.setCurrencySymbol(jsonObject1.getString("currency_symbol"));
                            aftermarketBean.setPartNumber(jsonObject1.getString("part_number"));
                            aftermarketBean.setId(jsonObject1.getInt("id"));
                            aftermarketBean.setImageurl(jsonObject1.getString("image"));


                            aftermarketArraylist.add(aftermarketBean);
                        }
                    }
                    // New adapters are made over the same list on every first page, so the later
                    // notifyDataSetChanged calls on this list reach both views.
                    adapter = new AfterMarketSparepartAdapter(getActivity(), aftermarketArraylist);
                    listView.setAdapter(adapter);
                    gridadapter = new AftermarketSparepartGridAdapter(getActivity(), aftermarketArraylist);
                    gridview.setAdapter(gridadapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == 2) {
                try {

                    // An empty reply adds nothing and keeps the cursor and the load-more flag as
                    // they were.
                    if (s.equals(""))
                        return;
                    JSONObject jsonObject = new JSONObject(s);
                    pricelast_Id = jsonObject.getInt("last_id");
                    JSONArray jsonArray = jsonObject.optJSONArray("product_dict");
                    if (jsonArray != null) {
                        // Only an empty array ends paging; a missing "product_dict" adds nothing
                        // but leaves paging on.
                        if (jsonArray.length() == 0) {
                            isPriceLoadmore = false;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            AftermarketBean aftermarketBean = new AftermarketBean();
                            aftermarketBean.setSuggQty(jsonObject1.getInt("sugg_qty"));
                            aftermarketBean.setName(jsonObject1.getString("name"));
                            aftermarketBean.setPrice(jsonObject1.getDouble("price"));
                            aftermarketBean.setCurrencySymbol(jsonObject1.getString("currency_symbol"));
                            aftermarketBean.setPartNumber(jsonObject1.getString("part_number"));
                            aftermarketBean.setId(jsonObject1.getInt("id"));
                            aftermarketBean.setImageurl(jsonObject1.getString("image"));
                            aftermarketArraylist.add(aftermarketBean);
                        }
                    }
                    // adapter is set here, because a type 2 load only starts from a scroll
                    // listener that checked it was not null.
                    adapter.notifyDataSetChanged();
                    gridadapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the search icon and the category label, the two views init registers this
        // fragment on.
        switch (v.getId()) {
            case R.id.img_search:
                // An empty part number only shows a toast; otherwise the search starts over from
                // the first page with the default sort.
                if(edtpartno.getText().toString().isEmpty())    {
                    MainActivity.acty.api.alertUtils. showToast(MainActivity.acty, R.string.edt_Val, Toast.LENGTH_SHORT);
                }
                else{
                    pricelast_Id = 0;
                    priceval = "atoz";
                    isPriceLoadmore = true;
                    hideSoftKeyboard();
                if (MainActivity.acty.api.checkInternet())
                    new AftermarketSparepartTask(1).execute();

                if (aftermarketArraylist != null) {
                    aftermarketArraylist.clear();
                    if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
                }}
                break;

            case R.id.txt_category:
            {
                // A new dialog is built on each tap, showing the category tree as loaded at that
                // moment; it is empty until the type 0 load has finished.
                dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.expandedlistview_alert);
                dialog.setTitle("");
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                expandableListView =(ExpandableListView)dialog. findViewById(R.id.expandableListView);

                listAdapter = new ExpandListAdapter(getActivity(), SectionList);
                expandableListView.setAdapter(listAdapter);
                // With density 2.0, GetDipsFromPixel(40) is 80 and GetDipsFromPixel(10) is 20, so
                // the indicator spans 700 to 760.
                expandableListView.setIndicatorBounds(780 - GetDipsFromPixel(40),
                        780 - GetDipsFromPixel(10));
                expandableListView.setOnChildClickListener(myListItemClicked);
                dialog.show();
                // keep only one group expanded at a time
                expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {


                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapses the group expanded before, so opening group 3 after group 1
                        // closes 1; the field keeps its value across dialogs.
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {

                            expandableListView.collapseGroup(lastExpandedPosition);

                        }
                        lastExpandedPosition = groupPosition;
                    }
                });
                break;

            }





        }
    }
    /**
     * Multiplies its argument by the display density and rounds to the nearest int: 10 at density
     * 1.5 gives 15.5 and becomes 15.
     */
    public int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }
    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * The row position indexes aftermarketArraylist directly, so the list must have no header
     * rows.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        onPartSelect(aftermarketArraylist.get(i).getId(), aftermarketArraylist.get(i).getSuggQty(), aftermarketArraylist.get(i).getPartNumber()
                , aftermarketArraylist.get(i).getName(), aftermarketArraylist.get(i).getPrice(), aftermarketArraylist.get(i).getCurrencySymbol(),aftermarketArraylist.get(i).getImageurl());

    }

    /**
     * Wraps the tapped item into a Spareparts record and shows it in a SparePartFragment2 dialog.
     */
    public void onPartSelect(int id, int sugg_qty, String partno, String product_name, double price, String currency_symbol,String imageurl) {

        // The static flag on IllustrationFragment blocks a second detail dialog while one is open;
        // it is set here before the dialog shows.
        if (IllustrationFragment.isOpenPart) {
            return;
        } else {
            IllustrationFragment.isOpenPart = true;
            Spareparts spareparts = new Spareparts();
            spareparts.id = id;
            spareparts.product_name = product_name;
            spareparts.currency_symbol = currency_symbol;
            spareparts.sugg_qty = sugg_qty;
            // The price is narrowed from double to float, and currency_id is 0 because the product
            // reply carries no currency id.
            spareparts.price = (float) price;
            spareparts.currency_id = 0;
            spareparts.partno = partno;
            spareparts.image=imageurl;

            // The detail view gets a single part-number entry built from the same id and part
            // number as the item.
            spareparts.product_part_no = new ArrayList<ProductPartNo>();
            ProductPartNo productPartNo = new ProductPartNo();
            productPartNo.part_number = partno;
            productPartNo.id = id;
            spareparts.product_part_no.add(productPartNo);

            SparePartFragment2 sparePartFragment = new SparePartFragment2(spareparts);
            sparePartFragment.show(MainActivity.acty.getSupportFragmentManager(), "Sparepart_detail");
        }
    }

    /**
     * A child pick stores its id as the category filter, shows its name on the label and reloads
     * from the first page with the default sort, then closes the dialog.
     */
    private ExpandableListView.OnChildClickListener myListItemClicked = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            AftermarketCategoryBean headerInfo = SectionList.get(groupPosition);
            AfterMarketChildBean detailInfo = headerInfo.getChildList().get(childPosition);
            categoryId=detailInfo.getId();
            txt_category.setText(detailInfo.getChildname());


            priceval= "atoz";
            pricelast_Id = 0;
            isPriceLoadmore = true;
            if (MainActivity.acty.api.checkInternet())
                new AftermarketSparepartTask(1).execute();

            if (aftermarketArraylist != null) {
                aftermarketArraylist.clear();
                if (adapter != null) { adapter.notifyDataSetChanged(); gridadapter.notifyDataSetChanged(); }
            }
            dialog.dismiss();
            // Returning false leaves the click unconsumed, so the list's default child-click
            // handling still runs.
            return false;
        }

    };


    /**
     * Returns the group index of header in SectionList; e.g. after "All" at 0, the first child of
     * a new header adds group 1 and returns 1, and its later children return 1 too.
     */
    private int addProduct(String header,int headerId,String childName,int childId) {

        AftermarketCategoryBean headerInfo = mySection.get(header);
        if (headerInfo == null) {
            headerInfo = new AftermarketCategoryBean();
            headerInfo.setName(header);
            headerInfo.setId(headerId);
            mySection.put(header, headerInfo);
            SectionList.add(headerInfo);
        }

        ArrayList<AfterMarketChildBean> productList = headerInfo
                .getChildList();

        AfterMarketChildBean detailInfo = new AfterMarketChildBean();
        detailInfo.setChildname(childName);
        detailInfo.setId(childId);
        productList.add(detailInfo);
        headerInfo.setChildList(productList);

        // indexOf compares with equals, which finds this exact bean as long as the bean class does
        // not make separate groups equal.
        return SectionList.indexOf(headerInfo);
    }

    // method to expand all groups
    private void expandAll() {
        // Needs listAdapter and expandableListView, which are set only once the category dialog
        // has been opened.
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    // method to collapse all groups
    private void collapseAll() {
        // Collapses each group by index, using the same listAdapter and expandableListView as
        // expandAll.
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.collapseGroup(i);
        }
    }
}
