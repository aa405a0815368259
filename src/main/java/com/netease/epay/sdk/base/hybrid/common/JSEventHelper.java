/*
 * Sends the page a DOM CustomEvent with a JSON detail by running script in its web view; the three
 * public methods only choose the event's name.
 */
package com.netease.epay.sdk.base.hybrid.common;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Tells the page of what happens to its container, as a document event (like the bridge's own
 * EPNBReady) with the data as its detail.
 */
public class JSEventHelper {

    private static void dispatch(WebView webView, String event, JSONObject data) {
        // With no web view there is no page to notify.
        if (webView == null) {
            return;
        }
        // Null data gives an empty detail object, so the page always receives an object; the JSON
        // goes into the script as an object literal.
        String detail = data != null ? data.toString() : "{}";
        webView.evaluateJavascript("javascript:document.dispatchEvent(new CustomEvent('" + event
                + "',{detail:" + detail + "}))", null);
    }

    public static void onWebViewNavClick(WebView webView, JSONObject data) {
        dispatch(webView, "webViewNavClick", data);
    }

    public static void onWebViewPause(WebView webView, JSONObject data) {
        dispatch(webView, "webViewPause", data);
    }

    public static void onWebViewResume(WebView webView, JSONObject data) {
        dispatch(webView, "webViewResume", data);
    }
}
