/*
 * Chrome client that keeps the base alert behaviour and forwards received page titles to an
 * optional GLWebViewListener.
 */
package com.netease.mkey.h5.webview;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class GLWebChromeClient extends WebChromeClient {

    private GLWebViewListener listener;

    public GLWebChromeClient(Activity activity, Fragment fragment, GLWebView glWebView) {

    }

    /**
     * The listener may be null or replaced at any time; each title callback reads the current
     * value.
     */
    public void setListener(GLWebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        return super.onJsAlert(webView, url, message, result);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // The null check lets the client run without a listener; the base title handling runs
        // first either way.
        if (listener != null){
            listener.onReceivedTitle(webView, title);
        }
    }
}
