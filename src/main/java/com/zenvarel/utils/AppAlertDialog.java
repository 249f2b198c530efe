/*
 * Builds and shows an OK/Cancel dialog whose title and message come from resource ids, and
 * forwards each button press to an OnButtonClickEvent callback. show stores the callback in a
 * field. The button listeners read that field when pressed, then close the dialog.
 */
package com.zenvarel.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zenvarel.R;

public class AppAlertDialog {
    private Context context;
    private AlertDialog dialog;
    private OnButtonClickEvent event;
    public AppAlertDialog(Context context) {
        this.context = context;
    }

    public void show(int title,int message, OnButtonClickEvent event) {
        // The listeners read this field at click time. Calling show again before an earlier dialog
        // is answered therefore routes that earlier dialog's buttons to the newer callback.
        this.event = event;
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AppAlertDialog);
        builder.setTitle(""+context.getString(title));
        builder.setMessage(""+context.getString(message));
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null callback is allowed; the button then only closes the dialog.
                if (AppAlertDialog.this.event != null)
                    AppAlertDialog.this.event.onOkEvent();

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AppAlertDialog.this.event != null)
                    AppAlertDialog.this.event.onCancelEvent();
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }


    public interface OnButtonClickEvent {
        void onOkEvent();

        void onCancelEvent();
    }
}
