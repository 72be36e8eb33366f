/*
 * Shows a web page in a WebView under a title, both taken from the launching intent. initEvent
 * fills the title, turns on JavaScript and DOM storage, routes each finished page to onPageLoaded
 * and then loads the address from getStartUrl. Subclasses can override those two hooks to pick the
 * start address and to react to loaded pages.
 */
package com.belritra.tictoz.view.browser;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belritra.tictoz.R;
import com.belritra.tictoz.view.base.KyoBaseActivity;

/**
 * A web page (extra "url_extra") under its title (extra "title_extra").
 */
public class WebActivity extends KyoBaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        ((TextView) findViewById(R.id.tv_web_title)).setText(getIntent().getStringExtra("title_extra"));
        WebView webView = findViewById(R.id.wv_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded(url);
            }
        });
        // The client is set before loading, so the first page's finish also reaches onPageLoaded.
        webView.loadUrl(getStartUrl());
    }

    protected String getStartUrl() {
        return getIntent().getStringExtra("url_extra");
    }

    protected void onPageLoaded(String url) {
    }
}
