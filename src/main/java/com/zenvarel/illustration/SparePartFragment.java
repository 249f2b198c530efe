/*
 * Dialog that shows one spare part's details with a quantity stepper and adds the part to the
 * local cart. The part comes from the constructor or, after recreation, from JSON saved in the
 * state bundle. The minus and plus buttons and the text watcher keep data.sugg_qty in step with
 * the quantity field, and onResume fills the views. Add to cart validates the quantity, skips
 * parts whose id is already in the database cart, inserts the part otherwise, updates the cart
 * badge and closes the dialog.
 */
package com.zenvarel.illustration;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvarel.MainActivity;
import com.zenvarel.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SparePartFragment extends DialogFragment {
    private TextView tvNo;
    private TextView tvProductName;
    private TextView tvSugQ;
    private TextView tvPartNo;
    private TextView tvOldPartNo;
    private TextView tvPrice;
    private TextView tvOldPrice;
    private ImageView ivAdd;
    private ImageView ivRemove;
    private EditText etQty;
    private Button btnAddToCart;
    private View trOldPartNo;
    private View trNo;
    private View trOldPrice;

    /**
     * The part being shown; its sugg_qty field doubles as the live value of the quantity editor.
     */
    Spareparts data;

    public SparePartFragment() {
    }

    public SparePartFragment(Spareparts data) {
        this.data = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a dialog the system rebuilt takes its part back from the saved state
        if (data == null && savedInstanceState != null)
            data = new Gson().fromJson(savedInstanceState.getString("data"), Spareparts.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole part, including the quantity edited so far, is stored as a Gson JSON string
        // under "data" and read back in onCreate.
        outState.putString("data", new Gson().toJson(data));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity.acty = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sparepart1, null);
        tvNo = (TextView) view.findViewById(R.id.tvNo);
        tvProductName = (TextView) view.findViewById(R.id.tvProductName);
        tvSugQ = (TextView) view.findViewById(R.id.tvSugQ);
        tvPartNo = (TextView) view.findViewById(R.id.tvPartNo);
        tvOldPartNo = (TextView) view.findViewById(R.id.tvOldPartNo);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvOldPrice = (TextView) view.findViewById(R.id.tvOldPrice);
        ivAdd = (ImageView) view.findViewById(R.id.ivAdd);
        ivRemove = (ImageView) view.findViewById(R.id.ivRemove);
        etQty = (EditText) view.findViewById(R.id.etQty);
        btnAddToCart = (Button) view.findViewById(R.id.btnAddToCart);


        trOldPartNo = view.findViewById(R.id.trOldPartNo);
        trNo = view.findViewById(R.id.trNo);
        trOldPrice = view.findViewById(R.id.trOldPrice);

        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: at 0, one tap gives -1, which is clamped back to 0.
                data.sugg_qty -= 1;
                if (data.sugg_qty < 0) {
                    data.sugg_qty = 0;
                }
                // Setting the text also fires the watcher added below, which parses the same value
                // back into sugg_qty.
                etQty.setText("" + data.sugg_qty);
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit here; a quantity of four or more characters is rejected
                // only when adding to the cart.
                data.sugg_qty += 1;
                etQty.setText("" + data.sugg_qty);
            }
        });
        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int prodQty;
                try {
                    prodQty = Integer.parseInt(etQty.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or unparsable input counts as zero
                    prodQty = 0;
                }

                ArrayList<Integer> cartProductIds = new ArrayList<Integer>();
                try {
                    ArrayList<Spareparts> carts = MainActivity.acty.api.db.getCarts();

                    if (carts != null && carts.size() > 0) {
                        JSONArray partsArr = new JSONArray();

                        for (Spareparts part : carts)
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("product_id", "" + part.product_part_no.get(0).id);
                                obj.put("product_uom_qty", "" + part.qty);
                                obj.put("price_unit", "" + part.price);
                                partsArr.put(obj);

                                // Collects the ids of parts already in the cart. A cart entry
                                // whose product_part_no lookup throws is skipped before its id is
                                // added.
                                cartProductIds.add(part.id);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checks run in order: the quantity must parse to a positive number, then its text
                // must be at most three characters. For example, "999" is accepted, "1000" shows
                // qty_errormsg, and "0012" parses to 12 but is still rejected because its text is
                // four characters long.
                if (prodQty > 0) {
                    if (etQty.getText().toString().length() > 3) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.qty_errormsg), Toast.LENGTH_LONG).show();

                    } else {
                        data.sugg_qty = prodQty;

                        int prod_id = data.id;
                        // Duplicates are found by matching data.id against the collected cart ids;
                        // an empty or unreadable cart always inserts.
                        if (cartProductIds.size() > 0) {
                            if (cartProductIds.contains(prod_id)) {
                                Toast.makeText(getActivity(), "Products already added!", Toast.LENGTH_LONG).show();
                            } else {
                                MainActivity.acty.api.db.insertCart1(data);

                                MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.added_to_cart, Toast.LENGTH_SHORT);
                                MainActivity.acty.setCartCount();

                            }
                        } else {
                            MainActivity.acty.api.db.insertCart1(data);

                            MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.added_to_cart, Toast.LENGTH_SHORT);
                            MainActivity.acty.setCartCount();

                        }

                        // The dialog closes once the quantity is accepted, both when the part is
                        // added and when it is already in the cart.
                        dismiss();
                    }

                } else {
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.qty_must_not_0, Toast.LENGTH_SHORT);
                }
            }
        });
        etQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Typed text updates the part directly, and anything that does not parse, such
                    // as an empty field, sets it to 0.
                    data.sugg_qty = Integer.parseInt(s.toString());
                } catch (Exception e) {
                    data.sugg_qty = 0;
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are filled on every resume, so they show the current state of data each time
        // the dialog comes back.
        bindData();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The static IllustrationFragment.isOpenPart flag is cleared on every dismissal, including
        // after a successful add.
        IllustrationFragment.isOpenPart = false;
    }

    private void bindData() {


        try {
            // Only a null number hides this row; nothing in this class makes it visible again.
            if (data.number == null) {
                trNo.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
        try {
            tvNo.setText("" + data.number);
            tvProductName.setText("" + data.product_name);
            tvSugQ.setText("" + data.sugg_qty);
            try {
                // The first part-number entry is shown; if the list is missing or empty, the field
                // keeps its layout text.
                tvPartNo.setText("" + data.product_part_no.get(0).part_number);
            } catch (Exception e) {

            }
            if (data.product_old_part_no == null || data.product_old_part_no.size() <= 0) {
                trOldPartNo.setVisibility(View.GONE);
            } else {
                tvOldPartNo.setText("" + data.product_old_part_no.get(0));
            }
            // The currency symbol is joined straight onto the price with no separator.
            tvPrice.setText(data.currency_symbol + data.price);
            tvOldPrice.setText(data.currency_symbol + data.old_price);
            try {
                // The old-price row is hidden when old_price is 0, even though its text was
                // already set above.
                if (data.old_price == 0) {
                    trOldPrice.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            // This also fires the watcher, which parses the text back into sugg_qty.
            etQty.setText("" + data.sugg_qty);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
