/*
 * Template screen: onCreate loads the subclass's agreement URL into a WebView, then hands the
 * bottom frame to the subclass to fill.
 */
package com.netease.mkey.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.mkey.R;

/**
 * An agreement page at getAgreementUrl() above an action area each subclass fills.
 */
public abstract class AgreementActivity extends BaseActivity {
    public abstract void setBottomLayout(FrameLayout frameLayout);

    public abstract String getAgreementUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setTitle(R.string.logout_agreement);
        WebView webView = findViewById(R.id.web);
        // With a plain WebViewClient set, link taps load inside this WebView instead of being
        // handed to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getAgreementUrl());
        // Called last, after the page load has already been started.
        setBottomLayout((FrameLayout) findViewById(R.id.bottom));
    }
}
