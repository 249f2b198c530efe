/*
 * Lets a user look up spare parts by typed or scanned part number, set a quantity in a popup,
 * collect the picks in a list and put that list into the cart. A search tap with at least 4
 * characters, or a barcode result, runs Task, which fetches matches in the background and fills
 * the autocomplete dropdown. Picking a suggestion, or any scan hit, builds bean and calls
 * openDialog, whose buttons come back to onClick. onClick merges bean into searchPartnoArray or,
 * when a list row was tapped, edits that row. checkDialog and index choose between those two
 * modes, and dialog and etQty are replaced on each openDialog, so the handlers act on the latest
 * popup.
 */
package com.zenvarel.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.adapter.PartListAdapter1;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.model.SearchPartnoBean;
import com.zenvarel.net.pojo.ListResponse;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

public class SearchByPartNoFragment2 extends Fragment implements View.OnClickListener, TextWatcher {
    private AutoCompleteTextView etPartNo;
    private Button btnAddToCart;
    private View view;
    private ImageButton ibCamera;
    /**
     * Quantity field of the most recent popup; openDialog reassigns it, and onClick reads and
     * writes it for every quantity and cart action.
     */
    private EditText etQty;
    Spareparts sparepart;
    private String partNo;
    /**
     * The popup opened last; the select and clear handlers dismiss it.
     */
    private Dialog dialog;
    private ListView listView;
    /**
     * Records from the last search response; suggestion picks are matched against it by part
     * number.
     */
    private ArrayList<ProductBySearch> sparepartses;
    private PartListAdapter1 adapter;
    /**
     * Part awaiting the select button while checkDialog is false; a new instance is built on each
     * suggestion pick or scan.
     */
    private SearchPartnoBean bean;
    /**
     * False when the popup is for a new part held in bean; true when it edits the
     * searchPartnoArray row at index.
     */
    private Boolean checkDialog = false;
    /**
     * Position of the list row being edited; it is used only while checkDialog is true.
     */
    private int index;
    private ImageLoader imageLoader = new ImageLoader();
    private ArrayList<Spareparts> spartList;
    private LinearLayout linear_title;
    ArrayList<String> arr;
    /**
     * Parts chosen so far; it backs the list adapter and is the batch written to the cart.
     */
    private ArrayList<SearchPartnoBean>searchPartnoArray;
    private ArrayAdapter<String> partNoAdapter;
    /**
     * Part-number strings shown in the autocomplete dropdown, kept in step with sparepartses by
     * Task.
     */
    private ArrayList<String> partnoArr;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Stores the host in the shared static so the rest of this class can reach its api, drawer
        // and title through MainActivity.acty.
        MainActivity.acty = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_part_no1, null);

        Init();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.acty.ishome = true;
    }

    public void Init() {


        btnAddToCart = (Button) view.findViewById(R.id.btnAddToCart);


        btnAddToCart.setOnClickListener(this);
        etPartNo = (AutoCompleteTextView) view.findViewById(R.id.etPartNo);


        listView = (ListView) view.findViewById(R.id.listview);
        linear_title = (LinearLayout) view.findViewById(R.id.linear_title);

        ibCamera = (ImageButton) view.findViewById(R.id.ibCamera);
        ImageButton ibSearch = (ImageButton) view.findViewById(R.id.ibSearch);
        spartList = new ArrayList<>();
        arr = new ArrayList<>();
        try {
            // If getString throws, the title is set from the resource id instead.
            MainActivity.acty.setTitle(getString(R.string.direct_search));
        } catch (Exception e) {
            MainActivity.acty.setTitle(R.string.direct_search);
        }
        ibCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2001 must match the check in onActivityResult, or the scanned code
                // is ignored.
                startActivityForResult(new Intent(getContext(), BarcodeScanActivity.class), 2001);
            }
        });

        MainActivity.acty.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.acty.nav_filter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row switches the popup to edit mode for that row.
                checkDialog = true;
                index = position;
                // This writes into the previous popup's field; openDialog then creates a new field
                // and appends the row's quantity to it.
                etQty.setText(""+searchPartnoArray.get(position).sugg_qty);
                openDialog(searchPartnoArray.get(position).sugg_qty, searchPartnoArray.get(position).part_number, searchPartnoArray.get(position).name, searchPartnoArray.get(position).price, searchPartnoArray.get(position).image, searchPartnoArray.get(position).currency_symbol);
            }
        });


        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);

        etPartNo.addTextChangedListener(this);

        ibSearch.setOnClickListener(this);

        partnoArr = new ArrayList<>();

        searchPartnoArray= new ArrayList<>();

            etPartNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    partNo = etPartNo.getText().toString();

                    // bean is rebuilt from the record whose part_number equals the chosen text; if
                    // several match, the last one wins.
                    for (int i = 0; i < sparepartses.size(); i++) {
                        if (partNo.equals(sparepartses.get(i).part_number)) {
                            bean = new SearchPartnoBean();
                            bean.id = sparepartses.get(i).id;
                            bean.part_number = sparepartses.get(i).part_number;
                            bean.name = sparepartses.get(i).name;
                            bean.price = sparepartses.get(i).price;
                            bean.sugg_qty = sparepartses.get(i).sugg_qty;
                            bean.currency_id = sparepartses.get(i).currency_id;
                            bean.currency_symbol = sparepartses.get(i).currency_symbol;
                            bean.image = sparepartses.get(i).image;

                        }

                    }
                    // A pick from the list is a new row, whatever dialog came before.
                    checkDialog = false;
                    openDialog(bean.sugg_qty, bean.part_number, bean.name, bean.price, bean.image, bean.currency_symbol);

                }
            });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                if (checkDialog) {
                    // Edit mode: clear deletes the row being edited; in new-part mode it only
                    // closes the popup.
                    searchPartnoArray.remove(index);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();

                } else {
                    dialog.dismiss();
                }

                break;

            case R.id.btnselect:
                if (!checkDialog) {

                    linear_title.setVisibility(View.VISIBLE);
                    boolean available = false;
                    // The typed quantity counts, as in ivAdd and ivRemove; an empty field keeps it.
                    if (etQty.getText().length() > 0)
                        bean.sugg_qty = Integer.parseInt(etQty.getText().toString());

                    for (int i = 0; i < searchPartnoArray.size(); i++) {
                        // A part already listed with the same part_number and id gains quantity
                        // instead of a second row: a row at 2 plus a pick of 3 becomes 5.
                        if (bean.part_number.equals(searchPartnoArray.get(i).part_number) && bean.id == searchPartnoArray.get(i).id) {
                            searchPartnoArray.get(i).sugg_qty += bean.sugg_qty;
                            available = true;
                            break;
                        }
                    }

                    if (!available) {
                        searchPartnoArray.add(bean);
                    }

                    // The adapter is rebuilt on each new pick; edit mode and the cart handler only
                    // call notifyDataSetChanged on this instance.
                    adapter = new PartListAdapter1(MainActivity.acty, searchPartnoArray);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    dialog.dismiss();

                    btnAddToCart.setEnabled(true);
                    btnAddToCart.setAlpha(1);
                } else {
                    // In edit mode the typed quantity goes into the row, then the list refreshes.
                    if (etQty.getText().length() > 0)
                        searchPartnoArray.get(index).sugg_qty = Integer.parseInt(etQty.getText().toString());
                    dialog.dismiss();
                    checkDialog = false;
                    adapter.notifyDataSetChanged();
                    btnAddToCart.setEnabled(true);
                    btnAddToCart.setAlpha(1);
                }

                break;
            case R.id.ibSearch:
                partNo = etPartNo.getText().toString();
                // Fewer than 4 characters only shows a toast: "AB1" is refused and "AB12" is
                // searched.
                if (partNo.length() >= 4){
                if (MainActivity.acty.api.checkInternet()) {

                    new Task(false, partNo).execute();

                }
                }else{
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.at_least_4_digit_part_no, Toast.LENGTH_SHORT);
                }

                break;
            case R.id.btnAddToCart:

                int qty = 0;
                // The quantity is read from the last opened dialog's field; an empty field counts
                // as 0.
                if (etQty.getText().length() > 0)
                    qty = Integer.parseInt(etQty.getText().toString());
                // Only the field of the last popup is checked here, not each row's quantity.
                if (qty > 0) {

                    // More than 3 characters is refused, so "999" passes while "1000" or "0005"
                    // shows the error.
                    if (etQty.getText().toString().length() > 3) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.qty_errormsg), Toast.LENGTH_LONG).show();
                    } else {
                        for (int i = 0; i < searchPartnoArray.size(); i++) {
                        }
                        // The whole list is written in one call, then emptied so the same parts
                        // are not added twice.
                        MainActivity.acty.api.db.insertCart(searchPartnoArray);
                        MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.added_to_cart, Toast.LENGTH_SHORT);
                        MainActivity.acty.setCartCount();

                        searchPartnoArray.clear();

                        adapter.notifyDataSetChanged();
                    }
            } else {
                MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.qty_must_not_0, Toast.LENGTH_SHORT);
            }
                break;
            case R.id.ivAdd:
                if (!checkDialog) {
                    // The typed text is read back first, so a manual edit is kept before the step
                    // of 1; an empty field counts as 0.
                    bean.sugg_qty = etQty.getText().length() > 0 ? Integer.parseInt(etQty.getText().toString()) : 0;
                    // Field "4" becomes 5; the new value is also written back into the field.
                    bean.sugg_qty += 1;
                    etQty.setText("" + bean.sugg_qty);

                } else {
                    searchPartnoArray.get(index).sugg_qty = etQty.getText().length() > 0 ? Integer.parseInt(etQty.getText().toString()) : 0;
                    searchPartnoArray.get(index).sugg_qty += 1;
                    etQty.setText("" + searchPartnoArray.get(index).sugg_qty);
                }
                break;

            case R.id.ivRemove:
                if (!checkDialog) {
                    bean.sugg_qty = etQty.getText().length() > 0 ? Integer.parseInt(etQty.getText().toString()) : 0;
                    bean.sugg_qty -= 1;
                    // Quantity stops at 0: field "0" stays 0 rather than going to -1.
                    if (bean.sugg_qty < 0) {
                        bean.sugg_qty = 0;
                    }
                    etQty.setText("" + bean.sugg_qty);
                } else {
                    searchPartnoArray.get(index).sugg_qty = etQty.getText().length() > 0 ? Integer.parseInt(etQty.getText().toString()) : 0;
                    searchPartnoArray.get(index).sugg_qty -= 1;
                    if (searchPartnoArray.get(index).sugg_qty < 0) {
                        searchPartnoArray.get(index).sugg_qty = 0;
                    }
                    etQty.setText("" + searchPartnoArray.get(index).sugg_qty);
                }
                break;
        }

    }

    /**
     * Builds a fresh popup for one part and registers this fragment as the listener for its add,
     * remove, select and clear controls, so their taps land in onClick. It also replaces the
     * dialog and etQty fields, so earlier popups no longer receive updates.
     */
    public void openDialog(int qty, String partNumber, String name, float price, String imageUrl, String currency_symbol) {
        Spareparts sparepart = new Spareparts();
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_sparepart_custom);
        TextView tvNo, tvProductName, tvSugQ, tvPartNo, tvOldPartNo, tvPrice, tvOldPrice;


        ImageView ivAdd, ivRemove, partImage;
        Button btnSelect, btnClear;
        tvNo = (TextView) dialog.findViewById(R.id.tvNo);
        tvProductName = (TextView) dialog.findViewById(R.id.tvProductName);
        tvSugQ = (TextView) dialog.findViewById(R.id.tvSugQ);
        tvPartNo = (TextView) dialog.findViewById(R.id.tvPartNo);

        tvOldPartNo = (TextView) dialog.findViewById(R.id.tvOldPartNo);
        tvPrice = (TextView) dialog.findViewById(R.id.tvPrice);
        tvOldPrice = (TextView) dialog.findViewById(R.id.tvOldPrice);
        partImage = (ImageView) dialog.findViewById(R.id.partimage);
        ivAdd = (ImageView) dialog.findViewById(R.id.ivAdd);
        ivRemove = (ImageView) dialog.findViewById(R.id.ivRemove);
        btnSelect = (Button) dialog.findViewById(R.id.btnselect);
        btnClear = (Button) dialog.findViewById(R.id.btn_clear);
        etQty = (EditText) dialog.findViewById(R.id.etQty);

        ivAdd.setOnClickListener(this);
        ivRemove.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        tvPartNo.setText(partNumber);
        tvProductName.setText(name);
        tvSugQ.setText("" + qty);
        // Symbol and float are joined as text, so "$" with 12.5f shows "$12.5".
        tvPrice.setText(currency_symbol+  price+"");
        System.out.println("Image URL :: " + imageUrl);
        imageLoader.loadUrlResultCache(getActivity(), partImage, imageUrl);
        sparepart.product_name = name;
        // The new field starts empty, so appending leaves exactly the given quantity in it.
        etQty.append("" + qty);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Full width and content height are set on a copy of the window attributes, which is then
        // applied.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }


    /**
     * Registered on etPartNo in Init, but all three callbacks are empty, so typing alone never
     * runs a search.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Fetches parts for one part number off the main thread; scan is passed to the api and also
     * makes onPostExecute open the popup directly.
     */
    private class Task extends AsyncTask<Void, Void, ListResponse<ProductBySearch>> {
        String partNo = "";
        boolean scan = false;

        Task(boolean scan, String partNo) {
            this.partNo = partNo;
            this.scan = scan;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
            // The keyboard is hidden so the dropdown and progress dialog are not covered.
            hideSoftKeyboard();
        }

        @Override
        protected ListResponse<ProductBySearch> doInBackground(Void... params) {
            return MainActivity.acty.api.getSparepartBySearch(scan, partNo);
        }

        @Override
        protected void onPostExecute(ListResponse<ProductBySearch> response) {
            super.onPostExecute(response);
            MainActivity.acty.api.pDialog.dissmiss();
            try {
                if (response.status) {

                    sparepartses = response.records;
                    if (sparepartses != null) {
                        // The old suggestions are cleared only when a non-null list arrived; a
                        // null list fails in the loop below and the exception is caught.
                        partnoArr.clear();
                    }
                    for (int i = 0; i < sparepartses.size(); i++) {

                        partnoArr.add(sparepartses.get(i).part_number);

                    }
                    if (partnoArr != null) {
                        partNoAdapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_dropdown_item_1line, partnoArr);
                        etPartNo.setAdapter(partNoAdapter);
                        // Suggestions are shown right away, without waiting for further typing.
                        etPartNo.showDropDown();
                    }

                    if (sparepartses.size() != 0) {

                        // a scanned code opens the dialog for the last matching part
                        if (scan) {
                            // Each pass overwrites bean, so the popup shows the last record of the
                            // response.
                            for (int i = 0; i < sparepartses.size(); i++) {

                                bean = new SearchPartnoBean();
                                bean.id = sparepartses.get(i).id;
                                bean.part_number = sparepartses.get(i).part_number;
                                bean.name = sparepartses.get(i).name;
                                bean.price = sparepartses.get(i).price;
                                bean.sugg_qty = sparepartses.get(i).sugg_qty;
                                bean.currency_symbol = sparepartses.get(i).currency_symbol;
                                bean.currency_id = sparepartses.get(i).currency_id;
                                bean.image = sparepartses.get(i).image;
                            }
                            // A scanned part is always treated as a new pick, not a row edit.
                            checkDialog = false;
                            openDialog(bean.sugg_qty, bean.part_number, bean.name, bean.price, bean.image, bean.currency_symbol);

                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 2001) {
            String result = data.getStringExtra("result");
            Log.i("scan", "partno===>" + result);
            etPartNo.setText(result);
            // Cleared before the scanned-code lookup; its effect lies inside the api.
            MainActivity.acty.api.isShowInternetAlert = false;
            if (sparepartses != null) {
                // Old records are cleared so a suggestion pick cannot match parts from an earlier
                // search.
                sparepartses.clear();
            }
            // An empty scan result stops here, after the field has already been cleared.
            if (result.equals("")) {
                return;
            }
            if (MainActivity.acty.api.checkInternet()) {

                new Task(true, result).execute();
            }
        }
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is done.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
