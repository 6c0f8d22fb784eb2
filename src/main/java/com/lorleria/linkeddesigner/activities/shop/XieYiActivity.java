/*
 * Shows a fixed remote agreement page in a WebView with JavaScript enabled, keeping each followed
 * link in the same view, in the same way as the wallet page but with its own layout and address.
 */
package com.lorleria.linkeddesigner.activities.shop;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorleria.linkeddesigner.R;

public class XieYiActivity extends Activity {
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);

      webView = (WebView) findViewById(R.id.web_view);
          // 设置WebView属性，能够执行JavaScript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // 加载需要显示的网页
        webView.loadUrl("https://supplier.example/helpcenter/agreements/appregister.html");
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }
}
