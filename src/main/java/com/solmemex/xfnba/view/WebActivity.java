/*
 * Web screen with a back arrow in the toolbar. BasicActivity calls initViews before loadDatas, so
 * the WebView is found before the page load starts.
 */
package com.solmemex.xfnba.view;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solmemex.xfnba.R;

/**
 * 显示免责声明、隐私政策等网页，标题和地址由 "title"、"url" 传入
 */
public class WebActivity extends BasicActivity {
    private WebView webView;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_web);
        // These calls rely on the layout's my_toolbar, which BasicActivity.setContentView has just
        // installed as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
