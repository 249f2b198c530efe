/*
 * Fetches a payment receipt for an order and transaction, saves it as a PDF under external storage
 * and opens it in PdfViewer as a confirmation. download asks for storage permission and only then
 * starts Task. Task calls the API, reads 'url' and 'id' from its JSON answer, checks that the
 * built file path stays inside the target folder, and streams the file to disk. onPostExecute
 * clears the cart table only after a PDF path comes back, then starts the viewer with isConfirm
 * set.
 */
package com.zenvarel.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.PdfViewer;
import com.zenvarel.R;
import com.zenvarel.net.ServerComman;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DownloadPayment {
    MainActivity acty;
    /**
     * Passed through to the API request that returns the receipt's url and id.
     */
    String orderId,transactionId;
    int id;
    private ProgressDialog mProgressDialog;

    /**
     * Set by the background task and returned to onPostExecute as the path of the saved PDF.
     */
    String filePath=null;

    public DownloadPayment(MainActivity acty, int id, String orderId, String transactionId) {
        this.acty = acty;
        this.id = id;
        this.orderId = orderId;
        this.transactionId = transactionId;
    }

    public void download() {
        acty.runtimePermission.ask(acty, new RuntimePermission.OnRequestPermissionsResultListener() {
            @Override
            public void onGranted(String[] permissions, int requestCode) {

                new Task(orderId,transactionId).execute();
            }

            @Override
            public void onDenied(String[] permissions, int requestCode) {
                acty.api.alertUtils.showToast(acty,R.string.storage_permission_required, Toast.LENGTH_LONG);
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110, acty.getString(R.string.storage_permission), acty.getString(R.string.ok), acty.getString(R.string.cancel));
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(acty);
            mProgressDialog.setMessage("loading");
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Compares canonical paths, so '..' parts and symbolic links are resolved first. The separator
     * is appended so that a sibling folder with a longer name does not match: base
     * /sdcard/megaparts does not contain /sdcard/megaparts2/a.pdf. With id '../a', the target
     * resolves to /sdcard/a.pdf and the check fails.
     */
    private static boolean isInsideFolder(String dirPath, String path) throws IOException {
        String base = new File(dirPath).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    private class Task extends AsyncTask<Void, Void, String> {
    /**
     * These shadow the outer fields of the same names and hold the values passed in at creation.
     */
    String transactionId;
    String orderId;

    Task(String orderId, String transactionId){
        this.orderId=orderId;
        this.transactionId = transactionId;
    }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            acty.api.pDialog.show();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {
            acty.api.pDialog.show();
            // A null answer skips the download and returns whatever filePath already holds.
            String response=acty.api.getPaymentOrder(orderId,transactionId);
            if(response!=null){
                try {
                    JSONObject json=new JSONObject(response);
                    // getString throws when a key is missing, which the catch below turns into a
                    // null result.
                    String rpt_url=json.getString("url");
                    String id=json.getString("id");
                    String dirPath = Environment.getExternalStorageDirectory()
                            + "/megaparts";
                    // The id from the response becomes the file name, so id '7' gives
                    // megaparts/7.pdf.
                    filePath =  dirPath + "/"+id+".pdf";
                    try {
                        // An exception here moves both the folder and the file to the Downloads
                        // folder, so the inside-folder check below compares against that folder
                        // instead.
                        new File(dirPath).mkdirs();
                    } catch (Exception e) {
                        dirPath = Environment.getExternalStorageDirectory()
                                .toString()
                                + File.separator
                                + Environment.DIRECTORY_DOWNLOADS;
                        filePath = dirPath
                                + File.separator + id +".pdf";
                    }
                    // Rejects any id that would place the file outside dirPath. The thrown
                    // IOException is caught below and the result becomes null.
                    if (!isInsideFolder(dirPath, filePath)) {
                        filePath = null;
                        throw new IOException("Invalid file name: " + id);
                    }
                    URL url=new URL(ServerComman.url+rpt_url);

                    // The shared API dialog is closed here, before the download starts. This
                    // class's own dialog stays up until onPostExecute.
                    acty.api.pDialog.dissmiss();
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // On a non-200 status nothing is written and null is returned.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {


                        InputStream input = urlConnection.getInputStream();


                        FileOutputStream output = new FileOutputStream(filePath);

                        byte data[] = new byte[4096];
                        int count;
                        // Copies the body in 4096-byte chunks until the stream ends.
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        output.flush();

                        output.close();
                        input.close();
                    } else {
                        filePath = null;
                    }
                    urlConnection.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    filePath = null;

                }

            }
            // Null when the request, the path check or the download failed; otherwise the saved
            // PDF's path.
            return filePath;
        }

        @Override
        protected void onPostExecute(String pdfPath) {
            super.onPostExecute(pdfPath);
            try {
                hideProgressDialog();
                acty.api.pDialog.dissmiss();
                // Without a saved PDF the cart is kept and the user is told to try again.
                if (pdfPath == null) {
                    acty.api.alertUtils.showToast(acty, R.string.error_try_again, Toast.LENGTH_SHORT);
                    return;
                }
                // The cart table is emptied only after a receipt file exists.
                acty.api.db.execSQL("delete from cart");
                Intent intent = new Intent(acty, PdfViewer.class);
                intent.putExtra("FilePath",pdfPath);
                // Launches the viewer with isConfirm set to true, which DownloadOrder does not
                // pass.
                intent.putExtra("isConfirm",true);
                acty.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
