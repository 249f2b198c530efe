/*
 * ask requests only the permissions not yet granted, optionally behind an explanation dialog, and
 * remembers the listener and request code. onRequestPermissionsResult then matches the code, hands
 * the listener exactly one answer and forgets it. When everything is already granted, the listener
 * is called at once and nothing is remembered.
 */
package com.zenvarel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions; the activity forwards onRequestPermissionsResult here.
 */
public class RuntimePermission {
    private OnRequestPermissionsResultListener listener;
    private int requestCode;

    public interface OnRequestPermissionsResultListener {
        void onGranted(String[] permissions, int requestCode);

        void onDenied(String[] permissions, int requestCode);
    }

    public void ask(final Activity activity, final OnRequestPermissionsResultListener listener,
                    final String[] permissions, final int requestCode, String message, String ok, String cancel) {
        ArrayList<String> missing = new ArrayList<String>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // The dialog is used if any one missing permission needs a rationale, not only
                // when all of them do.
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            // This path passes the full permissions array, while a later result passes the array
            // the system returns for the missing ones.
            listener.onGranted(permissions, requestCode);
            return;
        }
        // Stored before requesting so the result callback can match it; a second ask before the
        // answer replaces the first listener.
        this.listener = listener;
        this.requestCode = requestCode;
        final String[] request = missing.toArray(new String[missing.size()]);
        if (rationale && message != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, request, requestCode);
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the listener makes any later result for this code a no-op.
                            RuntimePermission.this.listener = null;
                            listener.onDenied(permissions, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, request, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener == null || requestCode != this.requestCode) {
            return;
        }
        OnRequestPermissionsResultListener l = listener;
        // Cleared before the callback, so a listener that calls ask again registers fresh state.
        listener = null;
        // Empty results, as when the request is interrupted, count as denied, and one refusal
        // among several denies the whole set.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        if (granted) {
            l.onGranted(permissions, requestCode);
        } else {
            l.onDenied(permissions, requestCode);
        }
    }
}
