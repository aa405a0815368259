/*
 * Adds no behaviour of its own: both constructors pass straight to BridgeWebView, so instances
 * take the bridge's set-up unchanged.
 */
package com.netease.mkey.h5.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.jsbridge.BridgeWebView;

/**
 * The bridge web view the app's pages run in.
 */
public class X5JsWebView extends BridgeWebView {

    public X5JsWebView(Context context) {
        super(context);
    }

    public X5JsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
