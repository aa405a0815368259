/*
 * Shows a pay step as a full web page. After the base fragment builds its WebView, a chrome client
 * is installed that offers each JS prompt first to a Hybrid bridge. Prompts the bridge does not
 * claim fall back to the default handling. Subclasses supply getType.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.ui.WebViewFragment;

/**
 * A pay step shown as one full web page: the page's bridge calls reach the handlers registered on
 * Hybrid (its result handler among them). A subclass names the business it pays for.
 */
public abstract class WebPayFullFragment extends WebViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // One Hybrid per created view, captured by the client for the life of that WebView.
        final Hybrid hybrid = new Hybrid();
        // Set after super.onCreateView so that webView exists; it replaces any chrome client set
        // earlier.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Short-circuits: when handlePrompt returns true, super.onJsPrompt is not called.
                return hybrid.handlePrompt(view, message, defaultValue, result) || super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        return view;
    }

    public abstract String getType();
}
