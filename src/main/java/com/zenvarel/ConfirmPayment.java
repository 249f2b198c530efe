package com.zenvarel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.illustration.Spareparts;
import com.zenvarel.net.ServerComman;
import com.zenvarel.utils.DownloadPayment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

// Shown after an approved PayPal payment (extra "responce": the confirmation JSON); its button
// sends the cart lines with the transaction id and opens the returned PDF (DownloadPayment).
public class ConfirmPayment extends AppCompatActivity {
    TextView tvPaymentId, tvPaymentState;
    Button btnDownload;
    String transactionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment);
        tvPaymentId = (TextView) findViewById(R.id.tvPaymentId);
        tvPaymentState = (TextView) findViewById(R.id.tvPaymentState);
        btnDownload = (Button) findViewById(R.id.btnDownload);
        try {
            JSONObject response = new JSONObject(getIntent().getStringExtra("responce")).getJSONObject("response");
            transactionId = response.optString("id");
            tvPaymentState.setText(response.optString("state"));
        } catch (Exception e) {
        }
        tvPaymentId.setText(transactionId);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.acty == null) {
                    Toast.makeText(ConfirmPayment.this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray array = new JSONArray();
                ArrayList<Spareparts> sp = MainActivity.acty.api.db.getCarts();
                if (sp != null) {
                    for (Spareparts s : sp) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("product_id", "" + s.product_part_no.get(0).id);
                            object.put("product_uom_qty", "" + s.qty);
                            object.put("price_unit", "" + s.price);
                            array.put(object);
                        } catch (Exception e) {
                        }
                    }
                }
                new DownloadPayment(MainActivity.acty, ServerComman.sale_id, array.toString(), transactionId).download();
            }
        });
    }
}
