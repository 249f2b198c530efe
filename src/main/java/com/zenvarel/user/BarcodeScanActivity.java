/*
 * Asks for the camera permission, then opens the ZXing scanner for one-dimensional barcodes and
 * returns what it read to the calling activity. A scanned value comes back as the "result" extra
 * with RESULT_OK, and an empty scan gives RESULT_CANCELED. A denied permission shows a toast and
 * closes the screen.
 */
package com.zenvarel.user;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenvarel.MainActivity;
import com.zenvarel.R;

public class BarcodeScanActivity extends AppCompatActivity {
    com.zenvarel.utils.RuntimePermission runtimePermission;
    boolean isPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runtimePermission = new com.zenvarel.utils.RuntimePermission();
        // The splash layout is shown behind the scanner while it starts.
        setContentView(R.layout.activity_splash_screen);
        // Request code 110 must match what onRequestPermissionsResult forwards, so the helper can
        // call back onGranted or onDenied.
        runtimePermission.ask(this, new com.zenvarel.utils.RuntimePermission.OnRequestPermissionsResultListener() {
                    @Override
                    public void onGranted(String[] permission, int requestCode) {
                        isPermission = true;
                        IntentIntegrator integrator = new IntentIntegrator(BarcodeScanActivity.this);
                        // Barcode Format use kr rhe..
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                        integrator.setOrientationLocked(false);
                        // Pormt R empty krenge taki koi msg na dikhe..
                        integrator.setPrompt("");
                        // This later call wins over the earlier false, so the scanner's
                        // orientation stays locked.
                        integrator.setOrientationLocked(true);
                        integrator.setBeepEnabled(false);
                        // Asks the scanner to keep an image of the scanned code alongside its
                        // text.
                        integrator.setBarcodeImageEnabled(true);
                        integrator.initiateScan();
                    }

                    @Override
                    public void onDenied(String[] permission, int requestCode) {
                        Toast.makeText(BarcodeScanActivity.this, R.string.camera_required_alert, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new String[]{Manifest.permission.CAMERA}, 110, getString(R.string.camera_permission_alert),
                getString(R.string.ok), getString(R.string.cancel)
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the ishome flag on the shared MainActivity instance whenever this screen leaves
        // the foreground.
        MainActivity.acty.ishome = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        runtimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Returns null for results that did not come from the scanner, and those go to the
            // superclass.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                // No contents means the scan ended without a code, for example when the user backs
                // out of the scanner.
                if (result.getContents() == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    Intent intent = new Intent();

                    intent.putExtra("result", "" + result.getContents());
                    setResult(RESULT_OK, intent);
                    finish();
                    finish();

                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

        } catch (Exception e) {
            // Any failure while reading the result closes the screen and asks the user to try
            // again.
            finish();
            finish();
            Toast.makeText(this, "Please try again", Toast.LENGTH_LONG).show();

        }


    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
