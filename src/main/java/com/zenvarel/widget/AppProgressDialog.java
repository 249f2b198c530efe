/*
 * Wraps one lazily created SpotsDialog per instance, non-cancellable and with black text. Every
 * show and dismiss goes through onMain, which runs the step at once on the main thread or posts it
 * there, and prints any exception instead of throwing.
 */
package com.zenvarel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's busy indicator (a SpotsDialog); show and dissmiss may be called from any thread.
 */
public class AppProgressDialog {
    private final Context context;
    private SpotsDialog dialog;

    public AppProgressDialog(Context context) {
        this.context = context;
    }

    public void show() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog for an activity that is finishing can fail, so show does
                // nothing then.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                if (dialog == null) {
                    dialog = new SpotsDialog(context);
                    dialog.setCancelable(false);
                    dialog.setTextColor(Color.BLACK);
                }
                // Repeated shows reuse the same dialog and do not stack.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public void dissmiss() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void onMain(final Runnable runnable) {
        Runnable safe = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safe.run();
        } else {
            // Posting keeps dialog calls on the UI thread, where Android requires view changes.
            new Handler(Looper.getMainLooper()).post(safe);
        }
    }
}
