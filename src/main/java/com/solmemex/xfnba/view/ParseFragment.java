/*
 * Fragment that opens one address in an in-app WebView with JavaScript on. The address travels in
 * the fragment arguments, which only the getNewInstance factory sets.
 */
package com.solmemex.xfnba.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solmemex.xfnba.R;

/**
 * 解析页面：在 WebView 中打开传入的地址
 */
public class ParseFragment extends BaseFragment {
    private WebView webview;

    /**
     * Arguments are restored when the system re-creates the fragment, so the url survives. A
     * fragment built any other way has null arguments, and initData would fail.
     */
    public static ParseFragment getNewInstance(String url) {
        ParseFragment fragment = new ParseFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_parse;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        webview = view.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String url = getArguments().getString("url");
        // A null or empty url leaves the view blank. initView must already have run, since webview
        // is assigned there.
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
        }
    }
}
