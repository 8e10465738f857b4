/*
 * Builds an X5 WebView in code with JavaScript and DOM storage on, hides the status bar, loads the
 * address from the intent and destroys the view when the activity is destroyed.
 */
package com.solmemex.xfnba.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 全屏打开 "url" 传入的网页（X5 内核 WebView）
 */
public class FullScreenActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage is a separate switch from JavaScript; pages that use localStorage need both.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
