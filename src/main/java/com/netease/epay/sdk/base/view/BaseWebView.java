/*
 * Extends the platform WebView with one setup step and one load step. setHyBridConfigs turns on
 * JavaScript and DOM storage and marks the user agent. loadUrlWithCookie plants a named cookie
 * through CookieUtil and then loads the url.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.epay.sdk.base.util.CookieUtil;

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
    public void setHyBridConfigs() {
        // Delegates with a null url.
        setHyBridConfigs(null);
    }

    public void setHyBridConfigs(String url) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String userAgent = settings.getUserAgentString();
        // The token is appended only when it is missing, so repeated calls leave the user agent
        // unchanged. A null agent is treated as empty, which gives " epay163SDK".
        if (userAgent == null || !userAgent.contains("epay163SDK")) {
            settings.setUserAgentString((userAgent == null ? "" : userAgent) + " epay163SDK");
        }
    }

    /**
     * Loads the url with the user's credential set as a cookie (cookieType is its name) on the SDK
     * server's domain.
     */
    public void loadUrlWithCookie(String url, String cookieType, String cookie) {
        // A blank name or value skips the cookie but still loads the url. The cookie step comes
        // first so that the request can carry it.
        if (!TextUtils.isEmpty(cookieType) && !TextUtils.isEmpty(cookie)) {
            CookieUtil.setCookie(getContext(), this, cookieType, cookie);
        }
        loadUrl(url);
    }
}
