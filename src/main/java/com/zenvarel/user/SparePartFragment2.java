/*
 * Shows one spare part in a dialog and lets the user pick a quantity and put the part into the
 * cart. The part arrives through the arguments bundle. onCreateView wires the views and their
 * listeners, and onResume fills the views from the part through bindData. The minus and plus
 * buttons, the quantity field and the add button all read and write the part's sugg_qty, so the
 * field and the part stay in step. The add button reads the cart through the activity held in
 * MainActivity.acty, which onAttach sets, and inserts the part only when its id is not already
 * there.
 */
package com.zenvarel.user;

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

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.illustration.IllustrationFragment;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.utils.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SparePartFragment2 extends DialogFragment {

    private TextView tvNo;
    private TextView tvProductName;
    private TextView tvPartNo;
    private View trOldPartNo;
    private View trNo;
    private TextView tvOldPartNo;
    private View trOldPrice;
    private TextView tvPrice;
    private TextView tvOldPrice;
    private ImageView ivRemove;
    private ImageView ivAdd;
    private TextView tvSugQ;
    private EditText etQty;
    private ImageView partimage;
    private Button btnAddToCart;

    private ImageLoader imageLoader;

    /**
     * Read by every listener at click time, so it must be set, by the constructor or by onCreate,
     * before the view is used.
     */
    Spareparts data;



    /**
     * The system makes the dialog again with this after a rotation or a restart; onCreate then
     * takes the part from the arguments.
     */
    public SparePartFragment2() {
        imageLoader = new ImageLoader();
    }

    /**
     * The part is passed straight in and kept in the arguments. The quantity buttons edit this
     * same object, and it is the object inserted into the cart later.
     */
    public SparePartFragment2(Spareparts data) {
        this.data = data;
        imageLoader = new ImageLoader();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloads the part on every create, so a dialog rebuilt by the system through the
        // no-argument constructor still gets its part.
        data = (Spareparts) getArguments().getSerializable("data");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host in a static field that the add-to-cart code uses for the database, the
        // toasts and the cart count. The host must be a MainActivity or this cast throws.
        MainActivity.acty = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addtocard_dialog, null);

        tvNo = view.findViewById(R.id.tvNo);
        tvProductName = view.findViewById(R.id.tvProductName);
        tvPartNo = view.findViewById(R.id.tvPartNo);
        tvOldPartNo = view.findViewById(R.id.tvOldPartNo);
        tvPrice = view.findViewById(R.id.tvPrice);
        tvOldPrice = view.findViewById(R.id.tvOldPrice);
        ivAdd = view.findViewById(R.id.ivAdd);
        ivRemove = view.findViewById(R.id.ivRemove);
        etQty = view.findViewById(R.id.etQty);
        partimage = view.findViewById(R.id.partimage);
        btnAddToCart = view.findViewById(R.id.btnAddToCart);
        trOldPartNo = view.findViewById(R.id.trOldPartNo);
        trNo = view.findViewById(R.id.trNo);
        trOldPrice = view.findViewById(R.id.trOldPrice);


        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowers the count by one but clamps it at zero (0 → -1 → 0), so the field never
                // shows a negative count. setText then fires the text watcher, which parses the
                // same number back.
                data.sugg_qty = data.sugg_qty -1;
                if (data.sugg_qty < 0)
                    data.sugg_qty = 0;
                etQty.setText(data.sugg_qty+"");
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the count by one with no upper bound here; values above 999 are refused
                // only when the add button checks the text length.
                data.sugg_qty = data.sugg_qty + 1;
                etQty.setText(data.sugg_qty+"");
            }
        });

        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int qty;
                try {
                    // Empty or non-numeric text counts as 0, which ends in the 'must not be 0'
                    // toast below.
                    qty = Integer.parseInt(etQty.getText().toString());
                } catch (NumberFormatException e) {
                    qty = 0;
                }
                // Filled with the id of each cart entry whose fields could be read. An entry that
                // throws inside the loop is left out before its id is added, so it cannot block a
                // duplicate.
                ArrayList<Integer> cartProductIds=new ArrayList<>();
                try {
                    // Any failure while reading the cart leaves cartProductIds empty, and the part is
                    // then inserted as new.
                    ArrayList<Spareparts> parts = MainActivity.acty.api.db.getCarts();
                    if (parts != null && parts.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (Spareparts part : parts) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("product_id", "" + part.product_part_no.get(0).id);
                                object.put("product_uom_qty", "" + part.qty);
                                object.put("price_unit", "" + part.price);
                                jsonArray.put(object);
                                cartProductIds.add(part.id);
                            } catch (Exception e) {
                            }
                        }
                    }
                }catch (Exception e){}

                // Only positive quantities go further. Zero or negative quantities fall to the
                // toast in the else branch and leave the dialog open.
                if (qty > 0) {
                    // The parsed count is stored before the length check, so even a refused
                    // quantity stays on the part.
                    data.sugg_qty = qty;
                    // Limits the typed text to three characters, so 999 passes and 1000 is
                    // refused. Leading zeros count too, so '0012' is refused though it parses as
                    // 12.
                    if(etQty.getText().toString().length()>3){
                        Toast.makeText(getActivity(),getResources().getString(R.string.qty_errormsg),Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A non-empty cart is checked for this part's id. An empty or unreadable cart
                    // goes straight to the insert in the else branch.
                    if (cartProductIds.size()>0){
                        if (cartProductIds.contains(data.id)){
                            // The dialog still closes below after this message, without changing
                            // the cart.
                            Toast.makeText(getActivity(),getResources().getString(R.string.product_already_added),Toast.LENGTH_LONG).show();
                        }else{
                            // Inserts the part object itself with its current sugg_qty, then asks
                            // the activity to update its cart count.
                            MainActivity.acty.api.db.insertCart1(data);
                            MainActivity.acty.api.alertUtils.showToast(MainActivity.acty,R.string.added_to_cart, Toast.LENGTH_SHORT);
                            MainActivity.acty.setCartCount();
                        }
                    }else {
                        MainActivity.acty.api.db.insertCart1(data);
                        MainActivity.acty.api.alertUtils.showToast(MainActivity.acty,R.string.added_to_cart, Toast.LENGTH_SHORT);
                        MainActivity.acty.setCartCount();
                    }



                    // Reached after an insert or after the duplicate message, but not after the
                    // length refusal, which returns earlier.
                    dismiss();
                }else
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty,R.string.qty_must_not_0, Toast.LENGTH_SHORT);
            }
        });

        etQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Keeps sugg_qty in step with typing, so the plus and minus buttons continue
                    // from what was typed. Text that does not parse, including empty text, sets it
                    // to 0.
                    data.sugg_qty = Integer.parseInt(editable.toString());
                }catch (Exception e){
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
        // Rebinds on every resume, which also resets the quantity field to the part's sugg_qty.
        bindData();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the static flag on IllustrationFragment on any dismissal, whether the add button
        // closed the dialog or it was closed some other way.
        IllustrationFragment.isOpenPart=false;
    }

    /**
     * The outer try stops at the first failing step: a failing image load, for example, leaves the
     * old-price row and the quantity field unset. The inner tries let a missing part number or a
     * failed number check fail on their own.
     */
    private void bindData(){
        try{
            if(data.number == null)
                trNo.setVisibility(View.GONE);
        }catch (Exception e){}


        try {
            tvNo.setText(data.number + "");
            tvProductName.setText(data.product_name + "");

            try {tvPartNo.setText(data.product_part_no.get(0).part_number + "");}catch (Exception e){}
            // The old part number row shows only the first entry and is hidden when the list is
            // null or empty.
            if (data.product_old_part_no == null || data.product_old_part_no.size()<=0) {
                trOldPartNo.setVisibility(View.GONE);
            }else
                tvOldPartNo.setText(data.product_old_part_no.get(0) + "");

            // Symbol and amount are joined with no space between them.
            tvPrice.setText(data.currency_symbol + "" +data.price);
            tvOldPrice.setText(data.currency_symbol + "" +data.old_price);

            imageLoader.loadUrlResultCache(getActivity(),partimage,data.image);

            try {
                // The old price row is hidden only when old_price is exactly 0; its text is still
                // set above.
                if(data.old_price == 0)
                    trOldPrice.setVisibility(View.GONE);
            }catch (Exception e){}
            etQty.setText(""+data.sugg_qty);
        }catch (Exception e){}
    }
}
