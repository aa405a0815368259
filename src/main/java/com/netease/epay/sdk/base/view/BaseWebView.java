package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The SDK's web view: scripts and DOM storage on, the SDK's token in its user agent.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the web view up for the SDK's bridge before the url is loaded.
     */
    public void setHyBridConfigs(String url) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String userAgent = settings.getUserAgentString();
        if (userAgent == null || !userAgent.contains("epay163SDK")) {
            settings.setUserAgentString((userAgent == null ? "" : userAgent) + " epay163SDK");
        }
    }
}
