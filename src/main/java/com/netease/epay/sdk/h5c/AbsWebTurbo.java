/*
 * Contract of the H5 container's preparation: init and start take the config, initOfflinePkg ties
 * offline packages to an activity, interceptRequest may answer a web view's request with a
 * WebResourceResponse, and destroy ends it.
 */
package com.netease.epay.sdk.h5c;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * The H5 container's preparation (its module is loaded by name: h5c.turbo.H5CWebTurbo).
 */
public abstract class AbsWebTurbo {
    public abstract void init(Context context, WebTurboConfig config);

    public abstract void start(WebTurboConfig config);

    public abstract void initOfflinePkg(Activity activity);

    public abstract WebResourceResponse interceptRequest(WebView webView, String url, String type);

    public abstract void destroy();
}
