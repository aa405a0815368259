/*
 * Page client that reports URL handling, page start and page finish with an error flag to an
 * optional GLWebViewListener, and cancels loads on SSL errors. Both shouldOverrideUrlLoading
 * overloads call handleUrl. It first tries AppUrlHelper, leaves http and https URLs to the WebView
 * and sends anything else to other apps through an ACTION_VIEW intent. errorOccurred is cleared
 * when a page starts, set by the legacy error callback and passed along when the page finishes.
 */
package com.netease.mkey.h5.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.toast2.ToastHelper;
import app.log2.LogHelper;
import com.netease.mkey.util.AppUrlHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class GLWebViewClient extends WebViewClient {

    private Context context;
    private GLWebViewListener listener;
    /**
     * Tracks whether the current load hit the int-code onReceivedError; the other error callbacks
     * do not set it, so HTTP and resource-request errors leave it false.
     */
    private boolean errorOccurred;
    /**
     * When true, the next visited-history update clears history once and resets the flag.
     */
    private boolean clearHistoryPending;

    public GLWebViewClient(Context context, Fragment fragment, String url) {
        this.context = context;
    }

    public void setListener(GLWebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean reload) {
        super.doUpdateVisitedHistory(webView, url, reload);
        // Clearing runs after super has recorded the new entry, so the history is emptied once
        // that entry exists.
        if (clearHistoryPending) {
            clearHistoryPending = false;
            webView.clearHistory();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        LogHelper.debug("GLWebViewClient", "onPageFinished : " + url);

        if (listener != null) {
            listener.onPageFinished(errorOccurred, url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        LogHelper.debug("GLWebViewClient", "onPageStarted : " + url);

        // Reset at each page start so an error from an earlier load is not reported for this one;
        // onPageFinished passes the flag to the listener.
        errorOccurred = false;
        if (listener != null) {
            listener.onPageStarted(webView, url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Log.d("GLWebViewClient", String.format("onReceivedError: code = %s, message = %s, url = %s",
                errorCode, description, failingUrl));
        errorOccurred = true;
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Any SSL error cancels the load; the handler is never told to proceed.
        sslErrorHandler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
        return super.shouldInterceptRequest(webView, webResourceRequest, bundle);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        return super.shouldInterceptRequest(webView, s);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest resourceRequest) {
        LogHelper.debug("GLWebViewClient", "shouldOverrideUrlLoading 1 : " + resourceRequest.getUrl().toString());
        // The listener receives the handled result before the return; true stops the WebView's own
        // load, and false leaves the URL to the base behaviour.
        boolean handled = handleUrl(webView, resourceRequest.getUrl().toString());
        if (listener != null) {
            listener.onUrlHandled(handled);
        }
        if (handled) {
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webView, resourceRequest);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        LogHelper.debug("GLWebViewClient", "shouldOverrideUrlLoading 2 : " + s);
        // Same path as the request-based overload, for callers that pass a plain URL string.
        boolean handled = handleUrl(webView, s);
        if (listener != null) {
            listener.onUrlHandled(handled);
        }
        if (handled) {
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webView, s);
        }
    }

    // Non-http(s) URLs are handed to an external app via ACTION_VIEW
    private boolean handleUrl(WebView webView, String url) {

        // URLs that AppUrlHelper recognizes are consumed first. startsWith("http") also covers
        // https, so any URL with that prefix returns false and loads in the WebView.
        if (AppUrlHelper.handleAppUrl(context, url)) {
            return true;
        } else if (url.startsWith("https") || url.startsWith("http")) {
            return false;
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                if (url.startsWith("weixin://")) {
                    ToastHelper.show(this.context, "\u672a\u5b89\u88c5\u5fae\u4fe1");
                } else if (url.startsWith("alipays://")) {
                    ToastHelper.show(this.context, "\u672a\u5b89\u88c5\u652f\u4ed8\u5b9d");
                } else {
                    ToastHelper.show(this.context, "\u7cfb\u7edf\u672a\u68c0\u6d4b\u5bf9\u5e94\u5ba2\u6237\u7aef");
                }
            }

            // Returns true even when the launch failed, so the WebView never tries to load the
            // non-web URL itself.
            return true;
        }
    }
}
