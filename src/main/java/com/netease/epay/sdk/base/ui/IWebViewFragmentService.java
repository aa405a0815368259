/*
 * The callbacks follow the web view's events (page start and finish, history updates, HTTP errors)
 * plus title, back icon and menu updates. getActivity gives the host FragmentActivity.
 */
package com.netease.epay.sdk.base.ui;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

/**
 * The page around a WebViewFragmentDelegate: told of the web view's events, shows its title.
 */
public interface IWebViewFragmentService {
    FragmentActivity getActivity();

    void setTitleText(String text);

    void changeBackIcon(WebView webView);

    void restoreActionMenu();

    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

    void onPageStarted(WebView webView, String url, Bitmap bitmap);

    void onPageFinished(WebView webView, String url);

    void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response);
}
