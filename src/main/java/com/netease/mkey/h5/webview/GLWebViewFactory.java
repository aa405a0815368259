/*
 * Builds a configured GLWebView and logs timings. When canLoadX5 reports false, android.webkit
 * whole-document drawing is enabled once per process, tracked by the static flag, before the view
 * is created.
 */
package com.netease.mkey.h5.webview;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.sdk.QbSdk;

import app.log2.LogHelper;

public class GLWebViewFactory {

    private static boolean slowDrawEnabled;

    public static GLWebView create(FragmentActivity host,
                                   Fragment fragment,
                                   String url,
                                   GLWebViewListener listener,
                                   UserAgentBuilder userAgentBuilder) {
        // Each log measures from this start time, so the values add up: prepare at 2 ms and new at
        // 40 ms mean construction took about 38 ms.
        long tmp = System.currentTimeMillis();
        if (!QbSdk.canLoadX5(host) && !slowDrawEnabled) {
            WebView.enableSlowWholeDocumentDraw();
            slowDrawEnabled = true;
        }
        LogHelper.debug("GLWebViewCache", "prepare \uff1a " + (System.currentTimeMillis() - tmp) + "ms");

        GLWebView webView = new GLWebView(host);
        LogHelper.debug("GLWebViewCache", "new \uff1a " + (System.currentTimeMillis() - tmp) + "ms");

        webView.initialize(host, fragment, url, listener, userAgentBuilder);

        LogHelper.debug("GLWebViewCache", "init \uff1a " + (System.currentTimeMillis() - tmp) + "ms");

        return webView;
    }
}
