/*
 * Thin wrappers that show a snackbar or a toast; the toast takes a string resource id.
 */
package com.zenvarel.utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class AlertUtils {

    public void showSnackBar(View view, String message, int duration) {
        Snackbar.make(view, message, duration).show();

    }

    public void showToast(Context context, int text, int dur) {
        try {
            // Any failure, such as an unknown resource id, is swallowed and no toast appears.
            Toast.makeText(context, "" + context.getString(text), dur).show();
        } catch (Exception e) {

        }
    }
}
