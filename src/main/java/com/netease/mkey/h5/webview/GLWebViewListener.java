/*
 * Callbacks sent by the page and chrome clients: the URL-handling outcome, page start, title, and
 * page finish with an error flag.
 */
package com.netease.mkey.h5.webview;

import com.tencent.smtt.sdk.WebView;

public interface GLWebViewListener {

    void onUrlHandled(boolean handled);

    void onPageFinished(boolean errorOccurred, String url);

    void onReceivedTitle(WebView webView, String title);

    void onPageStarted(WebView webView, String url);
}
