package com.belritra.tictoz.view.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belritra.tictoz.R;
import com.belritra.tictoz.view.base.KyoBaseActivity;

/**
 * A web page (extra "url_extra") under a title bar (extra "title_extra", else the page's title).
 */
public class WebActivity extends KyoBaseActivity {
    protected WebView mWebView;
    private TextView mTitle;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle = findViewById(R.id.tv_web_title);
        mTitle.setText(getIntent().getStringExtra("title_extra"));
        findViewById(R.id.tv_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mWebView = findViewById(R.id.wv_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (TextUtils.isEmpty(getIntent().getStringExtra("title_extra"))) {
                    mTitle.setText(view.getTitle());
                }
                onPageLoaded(url);
            }
        });
        mWebView.loadUrl(getStartUrl());
    }

    protected String getStartUrl() {
        return getIntent().getStringExtra("url_extra");
    }

    protected void onPageLoaded(String url) {
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
