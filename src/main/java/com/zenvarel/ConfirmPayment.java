/*
 * Fills two labels from the confirmation JSON once, in onCreate, and keeps the payment id in
 * transactionId for the download button, which works through the live MainActivity instance.
 */
package com.zenvarel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.net.ServerComman;
import com.zenvarel.utils.DownloadPayment;

import org.json.JSONObject;

// Shown after an approved PayPal payment (extra "responce": the confirmation JSON); its button
// sends the order (ServerComman.sale_id) with the transaction id and opens the returned PDF
// (DownloadPayment).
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
            // The extra must be a JSON object holding a "response" object. Any parse failure is
            // swallowed, leaving transactionId as "" and the state label unset, so the button
            // would then send an empty id.
            JSONObject response = new JSONObject(getIntent().getStringExtra("responce")).getJSONObject("response");
            transactionId = response.optString("id");
            tvPaymentState.setText(response.optString("state"));
        } catch (Exception e) {
        }
        tvPaymentId.setText(transactionId);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DownloadPayment is built on MainActivity.acty; when that static is null the user
                // gets a retry toast and nothing is sent.
                if (MainActivity.acty == null) {
                    Toast.makeText(ConfirmPayment.this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
                    return;
                }
                // sale_id goes in twice, once as the number and once as its decimal string.
                new DownloadPayment(MainActivity.acty, ServerComman.sale_id, "" + ServerComman.sale_id, transactionId).download();
            }
        });
    }
}
