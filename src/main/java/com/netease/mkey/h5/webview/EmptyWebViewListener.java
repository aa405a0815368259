/*
 * No-op GLWebViewListener for callers that need a listener but ignore every URL, page and title
 * event.
 */
package com.netease.mkey.h5.webview;

import com.tencent.smtt.sdk.WebView;

public class EmptyWebViewListener implements GLWebViewListener {

    @Override
    public void onUrlHandled(boolean handled) {

    }

    @Override
    public void onPageFinished(boolean errorOccurred, String url) {

    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {

    }

    @Override
    public void onPageStarted(WebView webView, String url) {

    }
}
