/*
 * Shows one blog post in a WebView by appending the path from the "bloglink" extra to the server
 * address in ServerComman.url and loading it with JavaScript enabled. A cancelable progress dialog
 * opens in onCreate and is hidden about four seconds after a page finishes loading. Load errors
 * show both a toast and an alert carrying the error text. The back image asks the shared
 * MainActivity.acty to add a new BlogFragment and then closes this screen, while the system back
 * key only closes it.
 */
package com.zenvarel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.net.ServerComman;

import java.util.Timer;
import java.util.TimerTask;

public class BlogActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "Main";


    private WebView webview;
    AlertDialog alertDialog;
    ProgressDialog dialog;
    String url;
    String baseUrl;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blogfilter);

        webview = (WebView)findViewById(R.id.webview);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        Intent intent = getIntent();
        url = intent.getStringExtra("bloglink");

        baseUrl = ServerComman.url;
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        alertDialog = new AlertDialog.Builder(this).create();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(true);
        dialog.show();

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view,String url) {
                // Each finished page gets its own one-shot Timer: after 4000 ms it hides the
                // dialog if it is still up, then cancels itself so its thread ends. A redirect
                // chain can therefore schedule several timers, and the later ones find the dialog
                // already gone.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(dialog.isShowing())
                            dialog.dismiss();
                        t.cancel();
                    }
                }, 4000);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                // The single alertDialog is reused, so a second error overwrites the title,
                // message and button of the first before it is shown again; the OK handler does
                // nothing beyond the default dismiss.
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alertDialog.show();
            }
        });
        webview.loadUrl(baseUrl + url);
        WebSettings webSettings = webview.getSettings();
        // Overview mode with a wide viewport makes pages built for desktop widths scale to fit the
        // screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            // The blog list is re-added through the activity kept in MainActivity.acty before this
            // activity finishes.
            MainActivity.acty.addFragment(new BlogFragment(),"BlogFragment");
            finish();
        }
    }
}
