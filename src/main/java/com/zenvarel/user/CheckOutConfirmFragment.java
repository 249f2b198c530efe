/*
 * Shows a dialog after checkout that asks for storage permission as soon as its view is built and
 * lets the user download the current sale's order. onAttach stores the host in the shared static
 * MainActivity.acty, which the permission request and both click handlers read. The two image
 * views do the same thing: each builds a DownloadOrder with ServerComman.sale_id. Denying the
 * permission only shows a toast, and granting it does nothing more, so a download starts only on a
 * tap.
 */
package com.zenvarel.user;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.R;
import com.zenvarel.net.ServerComman;
import com.zenvarel.utils.DownloadOrder;
import com.zenvarel.utils.RuntimePermission;

public class CheckOutConfirmFragment extends DialogFragment implements View.OnClickListener {
    ImageView img_download;
    ImageView ivDownloadOrder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the static activity that every other member here reads; onAttach runs before
        // onCreateView, so download() finds it set.
        MainActivity.acty = (MainActivity) activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_check_confirm, null);
        ivDownloadOrder = (ImageView) v.findViewById(R.id.ivDownloadOrder);

        img_download = (ImageView) v.findViewById(R.id.img_download);
        // Asks for permission while the view is built, before any tap can start a download.
        download();
        img_download.setOnClickListener(this);
        ivDownloadOrder.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_download:

                // Refills the static reference from the host if it was cleared after onAttach.
                if (MainActivity.acty == null) {
                    MainActivity.acty = (MainActivity) getActivity();
                }

                // ServerComman.sale_id is read at tap time, so the download uses whatever sale id
                // is stored at that moment.
                new DownloadOrder(MainActivity.acty, ServerComman.sale_id).download();
                break;
            case R.id.ivDownloadOrder:

                if (MainActivity.acty == null) {
                    MainActivity.acty = (MainActivity) getActivity();
                }

                new DownloadOrder(MainActivity.acty, ServerComman.sale_id).download();

                break;
        }
    }

    // Requests storage permission needed to save the order download
    public void download() {

        // Passes the listener, the single-permission array, request code 110 and three prompt
        // strings taken from the host's resources.
        MainActivity.acty.runtimePermission.ask(MainActivity.acty, new RuntimePermission.OnRequestPermissionsResultListener() {
            // Nothing to do on grant, because downloads start only from onClick.
            @Override
            public void onGranted(String[] permissions, int code) {

            }

            @Override
            public void onDenied(String[] permissions, int code) {
                // Denial shows a long toast, and nothing here closes the dialog.
                MainActivity.acty.api.alertUtils.showToast(MainActivity.acty, R.string.storage_permission_required, Toast.LENGTH_LONG);
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110, MainActivity.acty.getString(R.string.storage_permission), MainActivity.acty.getString(R.string.ok), MainActivity.acty.getString(R.string.cancel));

    }
}
