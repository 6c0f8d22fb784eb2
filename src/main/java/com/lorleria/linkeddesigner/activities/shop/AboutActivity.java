/*
 * Displays a fixed remote page in a WebView with JavaScript enabled, cancelling any load that
 * reports an SSL error and keeping followed links inside the same view.
 */
package com.lorleria.linkeddesigner.activities.shop;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorleria.linkeddesigner.R;

public class AboutActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        webView = (WebView)this.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set after loadUrl is called, so it covers the redirects and links of this
        // first load as well.
        webView.loadUrl("https://app.example/helpcenter/appabout.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate problem is not shown at all; the user
                // gets no prompt.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
