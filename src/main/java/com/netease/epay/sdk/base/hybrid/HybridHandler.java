/*
 * Implemented once per command; Hybrid makes a new instance for each call and passes it the call's
 * data and its callback.
 */
package com.netease.epay.sdk.base.hybrid;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Handles one command of the page's JS bridge.
 */
public interface HybridHandler {
    void handle(WebView webView, String command, JSONObject data, JsCallback callback);
}
