/*
 * Hosts a WebView that loads a portal page whose path ends with this device's OneSignal user ID.
 * onCreate initializes OneSignal and loads the page at once if an ID already exists; otherwise it
 * shows a loader dialog and waits for the subscription observer callback to load it once an ID is
 * assigned. startWebView installs a client that shows a loader while the first page loads and
 * closes the startup dialog. After the first page finishes with its loader showing, that client is
 * replaced by one that sends every tapped link to an external app. Back walks WebView history
 * before leaving.
 */
package com.jaldedex.connect_d;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

public class MainActivity extends AppCompatActivity implements OSSubscriptionObserver {
    private WebView myWebView;

    private ProgressDialog progressDialogbox;

    /**
     * Becomes true once the first page finishes with its loader showing, after which
     * onLoadResource shows no further loader.
     */
    private boolean is_display_dialog = false;


    /**
     * OneSignal user ID appended to the portal path; empty until an ID is known.
     */
    String UUID = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myWebView = findViewById(R.id.webView);

        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setAppCacheEnabled(true);
        myWebView.getSettings().setUseWideViewPort(true);


        myWebView.setWebViewClient(new WebViewClient());

        // Initialization must come before the subscription-state query below, which reads the ID
        // assigned to this device.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // A null ID means registration has not finished, so the loader covers the wait and the
        // observer starts loading when an ID arrives.
        if(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId()==null){
            progressDialogStart();
            OneSignal.addSubscriptionObserver(this);
        }
        else{
            UUID = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
            Log.i("Constraints", UUID);
            startWebView("https://portal.example/lms5/293-CONNECTD-"+UUID);
        }
    }

    public void progressDialogStart() {
        // The null check keeps repeated calls from opening a second dialog; progressDialogClosed
        // clears the field after dismissing it.
        if(progressDialogbox == null){
            progressDialogbox = ProgressDialog.show(MainActivity.this, null,null);
            progressDialogbox.setContentView(R.layout.webview_loader);
            progressDialogbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        }
    }


    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // Loading begins when a user ID has been assigned, subscribed or not (notifications may be
        // disabled).
        if (stateChanges.getFrom().getUserId() == null && stateChanges.getTo().getUserId() != null) {
            UUID = stateChanges.getTo().getUserId();
            Log.i("Constraints", UUID);
            startWebView("https://portal.example/lms5/293-CONNECTD-"+UUID);
        }
    }


    private void startWebView(String url) {
        myWebView.setWebViewClient(new WebViewClient() {
            // Per-client loader, null until the first resource load and set back to null when the
            // page finishes.
            ProgressDialog progressDialog;
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads the URL passed to startWebView rather than the requested one, and returns
                // true so the WebView does not navigate on its own.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {

                if (progressDialog == null) {

                    if(!is_display_dialog){
                        progressDialog = ProgressDialog.show(MainActivity.this, null,null);
                        progressDialog.setContentView(R.layout.webview_loader);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // 500 ms later the startup dialog from progressDialogStart is closed.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                progressDialogClosed();
                            }
                        }, 500);
                    }
                }

            }

            public void progressDialogClosed()
            {
                // Dismisses only when the dialog is showing and has a window, ignoring
                // IllegalArgumentException; the field is cleared in every case.
                if( progressDialogbox != null)
                    if (progressDialogbox.isShowing()) {
                        if(progressDialogbox.getWindow() != null)
                            try  {
                                progressDialogbox.dismiss();
                            }
                            catch( IllegalArgumentException ex ) {

                            }
                    }
                progressDialogbox = null;
            }
            public void onPageFinished(WebView view, String url) {

                System.out.println(progressDialog);
                try {
                    // If no loader was shown, progressDialog is null and the exception is caught,
                    // so the client is not swapped.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        is_display_dialog = true;

                        // From here on every tapped link leaves the app, and the error fallback
                        // below no longer applies.
                        myWebView.setWebViewClient(new MyCustomWebViewClient());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error while this client is installed shows the bundled offline page
                // instead.
                myWebView.loadUrl("file:///android_asset/index.html");
            }

        });

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url);
    }


    class MyCustomWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hands the URL to an app handling ACTION_VIEW; with none installed the tap does
            // nothing, and returning true keeps the WebView from loading it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException ex) {

            }
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through WebView history first and leaves the activity only when there is none.
        if(myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
