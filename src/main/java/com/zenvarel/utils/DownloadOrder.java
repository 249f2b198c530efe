/*
 * Downloads a sale receipt PDF for one order id and opens it in PdfViewer. download first asks for
 * storage write permission. Once it is granted, Task asks the API for the receipt's server path,
 * saves the file as megaparts/<id>.pdf under external storage and puts the local path back into
 * the response record. onPostExecute then hides both progress dialogs and either starts PdfViewer
 * with that path or shows a retry toast.
 */
package com.zenvarel.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zenvarel.MainActivity;
import com.zenvarel.PdfViewer;
import com.zenvarel.R;
import com.zenvarel.net.ServerComman;
import com.zenvarel.net.pojo.ObjectResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadOrder {
    MainActivity acty;

    int id;
    private ProgressDialog mProgressDialog;

/**
 * Local path of the saved PDF. The background task sets it and copies it into the response handed
 * to onPostExecute.
 */
String filePath=null;

    public DownloadOrder(MainActivity acty, int id) {
        this.acty = acty;
        this.id = id;
    }

    public void download() {
        // The task starts only from the granted callback, so nothing is written without the
        // permission. 110 is the request code passed along with it.
        acty.runtimePermission.ask(acty, new RuntimePermission.OnRequestPermissionsResultListener() {
            @Override
            public void onGranted(String[] permissions, int requestCode) {

                new Task().execute();
            }

            @Override
            public void onDenied(String[] permissions, int requestCode) {
                acty.api.alertUtils.showToast(acty,R.string.storage_permission_required, Toast.LENGTH_LONG);
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110, acty.getString(R.string.storage_permission), acty.getString(R.string.ok), acty.getString(R.string.cancel));
    }

    public void showProgressDialog() {
        // The dialog is made once and reused on later shows.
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



private class Task extends AsyncTask<Void,Void,ObjectResponse<String>>{
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        acty.api.pDialog.show();
        showProgressDialog();
    }

    @Override
    protected ObjectResponse<String> doInBackground(Void... voids) {
        // Runs on the background thread. A response whose status is false skips the download and
        // leads to the error toast in onPostExecute.
        ObjectResponse<String> res = acty.api.getSaleReceipt(id);
        Log.i("Responce","ORDER Result==>"+res.toString());
        Log.i("Responce","ID Result==>"+id);
        if(res.status) {
            if (res.record != null) {
                int count;
                try {
                    // For example, id 42 gives megaparts/42.pdf under the external storage root.
                    filePath = Environment.getExternalStorageDirectory()
                            + "/megaparts/"+id+".pdf";
                    try {
                        // Only an exception from creating the folder switches the target to the
                        // Downloads folder; a mkdirs call that just returns false keeps the
                        // megaparts path.
                        new File(Environment.getExternalStorageDirectory()
                                + "/megaparts").mkdirs();
                    } catch (Exception e) {
                        filePath = Environment.getExternalStorageDirectory()
                                .toString()
                                + File.separator
                                + Environment.DIRECTORY_DOWNLOADS
                                + File.separator + id +".pdf";
                    }

                    // The record is a path on the server, appended to the base URL.
                    URL url = new URL(ServerComman.url + res.record);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Any status other than 200 marks the response as failed, and nothing is
                    // written.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {


                        InputStream input = urlConnection.getInputStream();


                        FileOutputStream output = new FileOutputStream(filePath);

                        byte data[] = new byte[4096];

                        // Copies the body in 4096-byte chunks until the stream ends.
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        output.flush();

                        output.close();
                        input.close();
                    } else {
                        res.status = false;
                    }
                    urlConnection.disconnect();
                } catch (Exception e) {
                    // Any error while building the path, connecting or writing marks the response
                    // as failed.
                    res.status = false;
                }
            }
        }
        // Replaces the server path with the local path, which onPostExecute passes to PdfViewer.
        res.record = filePath;
        return res;
    }

    @Override
    protected void onPostExecute(ObjectResponse<String> stringObjectResponse) {
        super.onPostExecute(stringObjectResponse);
        // Both the API's shared dialog and this class's own dialog are closed before the result is
        // handled.
        acty.api.pDialog.dissmiss();
        hideProgressDialog();
        // The viewer opens only when the status is true and a path is present; either failure
        // shows the same retry toast.
        if(stringObjectResponse.status){
            if(stringObjectResponse.record !=null){
                try {
                    Intent intent = new Intent(acty, PdfViewer.class);
                    intent.putExtra("FilePath",stringObjectResponse.record);
                    acty.startActivity(intent);
                } catch (Exception e) {
                }
            }else{
                acty.api.alertUtils.showToast(acty,R.string.error_try_again, Toast.LENGTH_SHORT);
            }
        }else {
            acty.api.alertUtils.showToast(acty,R.string.error_try_again, Toast.LENGTH_SHORT);
        }
    }
}
}
