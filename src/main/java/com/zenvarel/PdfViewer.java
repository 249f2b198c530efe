/*
 * Shows a local PDF file in a PDFView, with annotations rendered, a scroll handle and spacing
 * between pages. The file path comes in the "FilePath" intent extra, and an empty path closes the
 * screen at once. The "isConfirm" extra decides whether pressing back first relaunches
 * MainActivity before the usual back handling.
 */
package com.zenvarel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class PdfViewer extends Activity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
  private String FilePath;
  private Integer pageNumber = 0;
  private String pdfFileName;
  private Boolean isPayment;

  private PDFView pdfView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.pdfviewer);
    pdfView = (PDFView)findViewById(R.id.pdfView);


    Intent in = getIntent();

    FilePath = in.getStringExtra("FilePath");
    isPayment =in.getBooleanExtra("isConfirm",false);

    try {
      // A missing extra leaves FilePath null, which throws here and ends in the catch, so the
      // screen stays open with nothing loaded.
      if (FilePath.equals("")){
        finish();
      }else {
        Uri uri = Uri.fromFile(new File(FilePath));

        pdfView.setBackgroundColor(Color.LTGRAY);
        if(uri != null)
          displayFromUri(uri);
      }
    }
    catch (Exception e){
      e.printStackTrace();
    }

  }

  void afterViews() {
  }

  private void displayFromUri(Uri uri) {
    pdfFileName = getFileName(uri);
    // Loading starts at pageNumber, which stays 0, so the first page is shown. This activity
    // receives the page, load and error callbacks, and their bodies are empty.
    pdfView.fromUri(uri)
        .defaultPage(pageNumber)
        .onPageChange(this)
        .enableAnnotationRendering(true)
        .onLoad(this)
        .scrollHandle(new DefaultScrollHandle(this))
        .spacing(10) // in dp
        .onPageError(this)
        .load();
  }

  @Override
  public void loadComplete(int nbPages) {}

  @Override
  public void onPageChanged(int page, int pageCount) {}

  @Override
  public void onPageError(int page, Throwable t) {}

  /**
   * For content URIs the provider's display name is used. For file URIs, or when the query returns
   * no row, the last path segment is returned, so /sdcard/megaparts/42.pdf gives 42.pdf.
   */
  public String getFileName (Uri uri){
    String result = null;
    if (uri.getScheme().equals("content")){
      Cursor cursor = getContentResolver().query(uri, null, null, null, null);
      try {
        if (cursor != null && cursor.moveToFirst()){
          result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
      }
      finally {
        if(cursor != null)
          cursor.close();
      }
    }
    if(result == null)
      result = uri.getLastPathSegment();
    return result;
  }

  @Override
  public void onBackPressed() {
    // When opened with isConfirm true, MainActivity is started, and the normal back action still
    // runs after it.
    if (isPayment){
      startActivity(new Intent(getApplicationContext(),MainActivity.class));
    }


    super.onBackPressed();
  }
}
