/*
 * Downloads the PDF receipt for one sale once the user grants external storage write permission,
 * then opens it in whatever app handles PDFs. download asks for the permission through the
 * activity's RuntimePermission helper and, on grant, runs Task. Task fetches the receipt path from
 * the API, streams the file over HTTP to external storage, and hands the saved path back to the UI
 * thread. filePath is shared between the background step and the result, and it stays null unless
 * the receipt lookup succeeds.
 */
package com.zenvarel;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.zenvarel.net.ServerComman;
import com.zenvarel.net.pojo.ObjectResponse;
import com.zenvarel.utils.RuntimePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PaymentOrderDownload {
  MainActivity acty;
  int id;
  String filePath=null;

  public PaymentOrderDownload(MainActivity acty, int id) {
    this.acty = acty;
    this.id = id;
  }

  /**
   * Request code 110 identifies this permission request; a denial only shows a toast and nothing
   * is downloaded.
   */
  public void download(){
    acty.runtimePermission.ask(acty, new RuntimePermission.OnRequestPermissionsResultListener() {
      @Override
      public void onGranted(String[] permissions, int requestCode) {
        new Task().execute();
      }

      @Override
      public void onDenied(String[] permissions, int requestCode) {
        acty.api.alertUtils.showToast(acty, R.string.storage_permission_required, Toast.LENGTH_LONG);
      }
    }, new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    }, 110, acty.getString(R.string.storage_permission), acty.getString(R.string.ok), acty.getString(R.string.cancel));

  }

  private class Task extends AsyncTask<Void, Void, ObjectResponse<String>>{
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      acty.api.pDialog.show();
    }

    @Override
    protected ObjectResponse<String> doInBackground(Void... params) {
      // On success, record holds a server-relative path, which is appended to ServerComman.url
      // below to build the download URL.
      ObjectResponse<String> r = acty.api.getSaleReceipt(id);
      if (r.status && r.record != null) {
        try {
          URL url = null;

          // The file is named after the sale id, so id 42 is saved as megaparts/42.pdf under
          // external storage, and a later download of the same id writes over it.
          filePath = Environment.getExternalStorageDirectory() + "/megaparts" + "/"+id+".pdf";
          try {
            new File(Environment.getExternalStorageDirectory() + "/megaparts").mkdirs();
          } catch (Exception e) {
            // Fallback to the public Downloads directory, used only if creating the megaparts
            // directory throws.
            filePath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + id+".pdf";
          }

          url = new URL(ServerComman.url+r.record);

          HttpURLConnection connection = (HttpURLConnection) url.openConnection();
          // Any reply other than 200 marks the response failed without writing a file.
          if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

            InputStream inputStream = connection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            byte[] buffer = new byte[4096];
            int byteRead;
            while ((byteRead = inputStream.read(buffer)) != -1) {
              fileOutputStream.write(buffer, 0, byteRead);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
          } else {
            r.status = false;
          }
          connection.disconnect();
        } catch (Exception e) {
          r.status = false;
        }
      }
      // record is replaced with the local path, or with null when the receipt lookup failed, so
      // onPostExecute reads a file path rather than the server path.
      r.record = filePath;
      return r;
    }

    @Override
    protected void onPostExecute(ObjectResponse<String> r) {
      super.onPostExecute(r);
      acty.api.pDialog.dissmiss();
      // Only a successful download with a saved path reaches the viewer; every other outcome shows
      // the generic retry toast.
      if (r.status) {
        if (r.record!=null){
          try {
            Toast.makeText(acty,""+r.record,Toast.LENGTH_LONG).show();
            File file =new File(r.record);
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(Uri.fromFile(file),"application/pdf");
            // NO_HISTORY keeps the external viewer out of the back stack once the user leaves it.
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            acty.startActivity(target);
          }catch (Exception ee){}
        }else acty.api.alertUtils.showToast(acty, R.string.error_try_again, Toast.LENGTH_SHORT);
      } else {
        acty.api.alertUtils.showToast(acty, R.string.error_try_again, Toast.LENGTH_SHORT);
      }
    }
  }

}
