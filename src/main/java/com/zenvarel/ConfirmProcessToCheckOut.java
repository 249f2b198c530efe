/*
 * Closing screen of a checkout: it shows the order number passed in the "ORDERNO" extra and offers
 * the order download through DownloadOrder. It returns to MainActivity either by the home button
 * or by back, and both share onBackPressed.
 */
package com.zenvarel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.net.ServerComman;
import com.zenvarel.utils.DownloadOrder;

public class ConfirmProcessToCheckOut extends AppCompatActivity implements View.OnClickListener {
    TextView tvOrderNo;
    ImageView ivDownloadOrder;
    Button btnHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_process_to_check_out);
        tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
        ivDownloadOrder = (ImageView) findViewById(R.id.ivDownloadOrder);
        btnHome = (Button) findViewById(R.id.btnHome);
        String orderNo = getIntent().getStringExtra("ORDERNO");
        // A missing extra leaves the label empty.
        tvOrderNo.setText(orderNo == null ? "" : orderNo);
        ivDownloadOrder.setOnClickListener(this);
        btnHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivDownloadOrder) {
            // DownloadOrder works through the MainActivity that opened this screen
            if (MainActivity.acty != null) {
                new DownloadOrder(MainActivity.acty, ServerComman.sale_id).download();
            } else {
                Toast.makeText(this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only ivDownloadOrder and btnHome are registered, so every other click here is the
            // home button.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and closes the activities stacked
        // above it, so the checkout screens are not left behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
