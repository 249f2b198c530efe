/*
 * Shows the shopping cart stored in the local database, keeps the subtotal and total labels in
 * step with it, and submits the cart as an order. onCreateView wires the views, reads saved
 * preferences and starts the PayPal service. onStart calls bindData, which reloads the cart rows
 * into the shared datas list that CartListAdapter reads. bindData then calls calculateTotal, which
 * recomputes the sums with SQL and saves the subtotal back to preferences. Checkout goes through a
 * password dialog or a payment-method dialog to ConfirmAndDownLoadCall, which turns the cart rows
 * into JSON and posts them on the background Task. A successful reply empties the cart and opens
 * the order confirmation screen, while PayPal results come back through onActivityResult.
 */
package com.zenvarel.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.ConfirmPayment;
import com.zenvarel.ConfirmProcessToCheckOut;
import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.net.Api;
import com.zenvarel.net.pojo.ObjectResponse;
import com.zenvarel.widget.ParentFragment;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends ParentFragment {
    private RecyclerView rv;
    private TextView tvSubTotal,tvTotal;
    private TextView tvShipping;
    private Button btnCheckOut,btnConfirmdownload;
    CartListAdapter adapter;
    /**
     * Cart rows last loaded by bindData. CartListAdapter reads and removes entries from this same
     * list by reference, and bindData always pairs a new list with a new adapter.
     */
    ArrayList<Spareparts> datas;
    /**
     * Subtotal text saved earlier by calculateTotal under "totalAmount". It is read when the view
     * is created and defaults to "10" when nothing was stored.
     */
    private String totalPayment;
    //Paypal intergration
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX;
    /**
     * Client id used when preferences hold no "paypal_client_id" entry.
     */
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
    /**
     * Request codes that tell onActivityResult which PayPal activity is returning a result.
     */
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;

    /**
     * This is static, so it is shared by every instance of the fragment. It is rebuilt on each
     * onCreateView and handed to PayPalService.
     */
    private static PayPalConfiguration config;
    private static final int REQUEST_CODE_PAYMENT = 1;
    PayPalPayment thingToBuy;
    private static String Client_ID;
    /**
     * Saved password, loaded once per onCreateView. It is compared case-insensitively with what
     * the user types in the checkout password dialog.
     */
    private String preferencePass;
    private Api api;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The SDK check stops this overload from repeating the setup on API 23 and later, where
        // the Context overload below does the same work.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // MainActivity.acty is a static shared by this fragment and the adapter. onCreateView
            // dereferences it right away, so it has to be set here before the view is built.
            MainActivity.acty = (MainActivity) activity;
            setMenuItems();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is cast and registered; any other Context skips the setup.
        if (context instanceof Activity){
            MainActivity.acty = (MainActivity) context;
            setMenuItems();
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart,null);

        api=new Api(getActivity());
        preferencePass= api.pref.load("password", "");

        rv = (RecyclerView) view.findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(MainActivity.acty));

        tvSubTotal = (TextView) view.findViewById(R.id.tvSubTotal);
        tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        btnCheckOut = (Button) view.findViewById(R.id.btnCheckout);
        btnConfirmdownload=(Button) view.findViewById(R.id.btnConfirmdownload) ;

        MainActivity.acty.drawerArrowDrawable.setColor(Color.WHITE);
        SharedPreferences pref = getActivity().getSharedPreferences("MyPreferance", Context.MODE_PRIVATE);
        totalPayment=(pref.getString("totalAmount","10"));
        // An absent key gives CONFIG_CLIENT_ID. An empty stored value takes the else branch below.
        Client_ID=(pref.getString("paypal_client_id",CONFIG_CLIENT_ID));
        // Sandbox PayPal configuration, falling back to the default client id
       try{

        // Both branches lock the filter drawer closed and start PayPalService with the built
        // configuration. They differ only in where the client id comes from.
        if(!Client_ID.equals(""))
        {

       config=new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId(Client_ID).merchantName("Hipster Store");
       MainActivity.acty.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,MainActivity.acty.nav_filter);
       Intent intent = new Intent(getActivity(), PayPalService.class);
       intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
       getActivity().startService(intent);
       }
        else
        {
            config=new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId("YOUR_PAYPAL_CLIENT_ID").merchantName("Hipster Store");
            MainActivity.acty.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,MainActivity.acty.nav_filter);
            Intent intent = new Intent(getActivity(), PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
            getActivity().startService(intent);
        }
}
        catch (Exception e)
        {

        }
        // If the string lookup throws, a literal title is set instead.
        try{
            MainActivity.acty.setTitle(getString(R.string.my_cart));
        }
        catch (Exception e)
        {
            MainActivity.acty.setTitle("My cart");
        }
            btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check compares the label text, so it matches only a subtotal of exactly zero
                // as calculateTotal prints it: a float 0 concatenated to a string gives "0.0".
                if(tvSubTotal.getText().toString().equals("0.0")){
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.qty_must_not_0, Toast.LENGTH_SHORT);

                }
                else {

                    // Payment-method dialog. Each button handles its own path, and of the three
                    // buttons only the credit card one dismisses the dialog.
                    final Dialog dialog=new Dialog(getActivity());
                    dialog.setContentView(R.layout.paymentdialog);
                    Button btnBankTransfer=(Button) dialog.findViewById(R.id.btnbanktransfer);
                    dialog.show();

                    Button btnPaypal=(Button) dialog.findViewById(R.id.btn_paypal);
                    Button  btnCreditCard=(Button) dialog.findViewById(R.id.btn_creditcard);


                    btnPaypal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The amount is parsed from the subtotal label, so "125.5" becomes a
                            // sale of 125.5 in THB. The result returns to onActivityResult under
                            // REQUEST_CODE_PAYMENT.
                            thingToBuy=new PayPalPayment(new BigDecimal(tvSubTotal.getText().toString()), "THB", "HeadSet",
                                    PayPalPayment.PAYMENT_INTENT_SALE);
                            Intent intent = new Intent(getActivity(), PaymentActivity.class);
                            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                            startActivityForResult(intent, REQUEST_CODE_PAYMENT);


                        }
                    });

                    btnCreditCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.acty.ishome = false;

                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    });

                    btnBankTransfer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Bank transfer submits the order directly, skipping the password step
                            // that the confirm button requires.
                            ConfirmAndDownLoadCall();
                        }
                    });

                }
            }
        });

        // calculateTotal shows this button whenever the cart has rows. It asks for the saved
        // password before submitting the order.
        btnConfirmdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(tvSubTotal.getText().toString().equals("0.0")) {
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.qty_must_not_0, Toast.LENGTH_SHORT);

                }
                else
                {

                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.checkout_password__dialog);

                    final EditText edt_password = (EditText) dialog.findViewById(R.id.edt_password);
                    Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                    final TextView txt_message = (TextView) dialog.findViewById(R.id.txt_message);


                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both branches of the isLineLogin check run the same password
                            // comparison. A match closes the dialog and submits the order. A
                            // mismatch shows the Thai message when the saved language is "th"
                            // (also the default) and the incorrect_password string otherwise.
                            if(!api.pref.load("isLineLogin",false)) {
                                if (preferencePass.equalsIgnoreCase(edt_password.getText().toString())) {
                                    dialog.dismiss();
                                    ConfirmAndDownLoadCall();
                                } else {
                                    if (api.pref.load("lang", "th").equalsIgnoreCase("th")) {
                                        txt_message.setText(getResources().getString(R.string.thai_incorrect_password));
                                    }
                                    else {
                                        txt_message.setText(getResources().getString(R.string.incorrect_password));
                                    }
                                }

                            }
                            else
                            {
                                if (preferencePass.equalsIgnoreCase(edt_password.getText().toString())) {
                                    dialog.dismiss();
                                    ConfirmAndDownLoadCall();
                                } else {
                                    if (api.pref.load("lang", "th").equalsIgnoreCase("th")) {
                                        txt_message.setText(getResources().getString(R.string.thai_incorrect_password));
                                    }
                                    else {
                                        txt_message.setText(getResources().getString(R.string.incorrect_password));
                                    }
                                }
                                }
                        }
                    });


                    dialog.show();

                }

            }
        });


        return view;
    }

    /**
     * Builds one JSON object per cart row and hands the array text to Task. Each object holds
     * product_id (the id of the row's first part-number entry), product_uom_qty and price_unit,
     * all as strings. Nothing is sent when there is no connection or the cart is empty. A row that
     * throws while being built is left out of the array.
     */
    public void ConfirmAndDownLoadCall(){

        MainActivity.acty.api.isShowInternetAlert=false;
        if(MainActivity.acty.api.checkInternet()) {

            try{

                ArrayList<Spareparts> sp=MainActivity.acty.api.db.getCarts();
                if(sp!=null && sp.size()>0){
                    JSONArray array=new JSONArray();
                    for (Spareparts s: sp){
                        try {
                            JSONObject object=new JSONObject();
                            object.put("product_id", ""+s.product_part_no.get(0).id);
                            object.put("product_uom_qty",""+s.qty);
                            object.put("price_unit",""+s.price);
                            array.put(object);
                        }catch (Exception e){}
                    }
                    String values=array.toString();
                    new Task(values).execute();
                }

            }catch (Exception e){}

        }
    }

    /**
     * Runs checkOut off the main thread, with the progress dialog shown from onPreExecute until
     * onPostExecute. A false status shows the error_try_again toast. A true status with a null
     * record shows unable_check_out. Otherwise the record is passed on as the order number.
     */
    private class Task extends AsyncTask<Void,Void, ObjectResponse<String>>{
        String values;

        Task(String values){
            this.values=values;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.acty.api.pDialog.show();
        }

        @Override
        protected ObjectResponse<String> doInBackground(Void... voids) {
            return MainActivity.acty.api.checkOut(values);
        }

        @Override
        protected void onPostExecute(ObjectResponse<String> r) {
            super.onPostExecute(r);
            MainActivity.acty.api.pDialog.dissmiss();
            if(r.status){
                if(r.record==null){
                    MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.unable_check_out, Toast.LENGTH_SHORT);
                }else{
                    // The local cart is emptied before the confirmation screen opens. bindData
                    // runs only if the fragment is still attached, because it needs the views and
                    // the host activity.
                    MainActivity.acty.api.db.execSQL("delete from cart");
                    if(isAdded()) bindData();
                    Intent check_os=new Intent(MainActivity.acty,ConfirmProcessToCheckOut.class);
                    check_os.putExtra("ORDERNO" , r.record);
                    MainActivity.acty.startActivity(check_os);
                    // Then leaves the cart screen by popping the fragment back stack.
                    MainActivity.acty.getFragmentManager().popBackStack();
                }
            }else{
                MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.error_try_again, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the cart from the database each time the fragment starts, so rows changed on
        // other screens show up here.
        bindData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the rows from the database into datas and gives the list a fresh adapter. It then
     * refreshes the totals and button visibility through calculateTotal.
     */
    private void bindData(){
        datas = MainActivity.acty.api.db.getCarts();
        for(int g=0; g<datas.size(); g++){
            int m=datas.get(g).id;
        }
        if(datas!=null) {
            adapter = new CartListAdapter(this,getActivity());
            rv.setAdapter(adapter);
            calculateTotal();
        }
    }

    /**
     * Sums qty*price over every cart row in SQL rather than from datas, so quantity edits the
     * adapter writes to the table count at once. The subtotal label gets the raw float: 2 × 12.5 +
     * 1 × 3 gives "28.0". The total label gets the first row's currency symbol plus two decimals,
     * giving "28.00". The subtotal text is then saved as "totalAmount", which is what onCreateView
     * reads.
     */
    public void calculateTotal(){
        float subtotal = MainActivity.acty.api.db.getFloat("select sum(qty*price) as t from cart ", null);
        tvSubTotal.setText(""+subtotal);
        float total=0;
        total+=subtotal;
        String currency_symbol=MainActivity.acty.api.db.getString("select currency_symbol from cart limit 1", null);
        // A cart with no rows returns no symbol, so an empty prefix is used instead.
        if(currency_symbol==null)currency_symbol="";
        String formatted = String.format("%.2f", total);
        tvTotal.setText(currency_symbol+formatted);
        SharedPreferences preferance = getActivity().getSharedPreferences("MyPreferance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferance.edit();
        editor.putString("totalAmount",tvSubTotal.getText().toString());
        editor.commit();
        editor.apply();

        // A missing or empty list hides both buttons. Otherwise only the password-confirm button
        // is shown, and the checkout button stays hidden in both cases.
        if(datas == null || datas.size() == 0){
            btnCheckOut.setVisibility(View.GONE);
            btnConfirmdownload.setVisibility(View.GONE);
        }
        else{
            btnCheckOut.setVisibility(View.GONE);
            btnConfirmdownload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setMenuItems() {
        // Sets up the toolbar for this screen: it hides the home and cart items and shows the
        // plain title on the primary color.
        MainActivity.acty.flCart.setVisibility(View.GONE);
        MainActivity.acty.rel_home.setVisibility(View.GONE);
        MainActivity.acty.mTitle.setVisibility(View.VISIBLE);
        MainActivity.acty.toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and adds the delete-cart item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mycart,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch (id){
            // The home item is consumed here without any action.
            case android.R.id.home:
                return true;
            case R.id.delete_cart:
                openDialog();
                return  true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Asks before emptying the whole cart. Yes deletes every row and calls bindData, so the totals
     * drop to zero and calculateTotal hides both buttons.
     */
    public void openDialog(){
        final Dialog dialog=new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alertdialog);
        dialog.setTitle("Title...");
        Button btnYes=(Button) dialog.findViewById(R.id.btn_yes);
        Button  btnNo=(Button)dialog.findViewById(R.id.btn_no);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.acty.api.db.execSQL("delete from cart");
                bindData();
                Toast.makeText(getActivity(), R.string.delete_cart, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Handles the two PayPal request codes. For a payment, the "state" field inside the
     * confirmation's "response" object decides what happens: "approved" opens ConfirmPayment with
     * the full details, and the state text is toasted whenever the JSON parses. Cancelled and
     * invalid results only print a line. For a future-payment authorization, the authorization
     * goes to sendAuthorizationToServer and a toast is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        System.out.println(confirm.getPayment().toJSONObject().toString(4));
                        String paymentDetails=confirm.toJSONObject().toString(4);
                        String staus =new JSONObject(paymentDetails).getJSONObject("response").
                                getString("state");
                       if(staus.equals("approved")){
                           Intent intentpay = new Intent(getActivity(), ConfirmPayment.class);
                           intentpay.putExtra("responce",paymentDetails);
                           startActivity(intentpay);
                       }

                        Toast.makeText(getActivity(), staus, Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                System.out.println("The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                System.out.println("An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
        else if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PayPalAuthorization auth = data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
                if (auth != null) {
                    auth.getAuthorizationCode();

                    sendAuthorizationToServer(auth);
                    Toast.makeText(getActivity(), "Future Payment code received from PayPal", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void sendAuthorizationToServer(PayPalAuthorization authorization) {



    }
    public void onFuturePaymentPurchasePressed(View pressed) {
// Get the Application Correlation ID from the SDK
        PayPalConfiguration.getApplicationCorrelationId(getActivity());
        Toast.makeText(getActivity(), "App Correlation ID received from SDK", Toast.LENGTH_LONG).show();
    }
    /**
     * getActivity() is still available here because onDestroy runs before the fragment is
     * detached.
     */
    @Override
    public void onDestroy() {
        // Stop service when done
        getActivity().stopService(new Intent(getActivity(), PayPalService.class));
        super.onDestroy();
    }

}
