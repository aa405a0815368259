/*
 * Base class for native handlers that page script can call. Every call goes through the final
 * `handler` method, which does three things in order. It checks the current page URL and the
 * handler name against `JsHandlerConfig`. It keeps the callback if the subclass asks for that. It
 * then passes the raw data to the subclass's `execute`. Subclasses that reply later, for example
 * after an activity result, override `isCallbackRetained` and `handleActivityResult`, and read the
 * kept callback back through `getCallback`.
 */
package com.netease.mkey.h5.jssdk.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.netease.jsbridge.BridgeHandler;
import com.netease.jsbridge.CallBackFunction;
import com.netease.mkey.h5.webview.X5JsWebView;
import com.netease.mkey.h5.webview.WebViewHelper;

import app.log2.LogHelper;

import java.lang.ref.SoftReference;

public abstract class JsBridgeHandler implements BridgeHandler {
    private final X5JsWebView webView;
    private final String name;
    /**
     * Held through a soft reference, so `getCallback` can return null once the garbage collector
     * clears it. It is never set unless `isCallbackRetained` returns true.
     */
    protected SoftReference<CallBackFunction> callback;

    public JsBridgeHandler(X5JsWebView webView, String handlerName) {
        this.name = handlerName;
        this.webView = webView;
    }

    public CallBackFunction getCallback() {
        return callback != null ? callback.get() : null;
    }

    public String getName() {
        return this.name;
    }

    public boolean isUnsafeCall() {
        String currentUrl = WebViewHelper.getCurrentUrl(this.webView);
        // The call is denied when the current URL is empty, when the name is not listed, or when
        // no whitelist domain matches the URL's host. A denial is only logged here.
        boolean notAllowed = !JsHandlerConfig.getInstance().isHandlerAllowed(currentUrl, this.name);
        if (notAllowed) {
            Log.e("GlBridgeHandler", "unsafe link(" + currentUrl + ") call native method(" + this.name + ") !");
        }

        return notAllowed;
    }

    @Override
    public final void handler(String data, CallBackFunction callBackFunction) {
        // A denied call reaches neither `execute` nor the callback, so the page gets no reply at
        // all.
        if (!isUnsafeCall()) {
            if (isCallbackRetained()) {
                callback = new SoftReference<>(callBackFunction);
            }
            LogHelper.debug("GlBridgeHandler", "name -> " + this.name + " params -> " + data);
            execute(data, callBackFunction);
        }
    }

    /**
     * 是否需要自己保管 CallBackFunction.
     * 默认不需要, 某些(不能立即 onCallBack 的复杂)场景下可以使用.
     * 需要保管时, CallBackFunction 放在 SoftReference 里.
     *
     * @return true 表示需要保管.
     */
    protected boolean isCallbackRetained() {
        return false;
    }

    /**
     * @return true : 表示已处理. false : 表示不处理
     */
    protected boolean handleActivityResult(Context context, Fragment hostFragment, int requestCode, int resultCode, Intent data, CallBackFunction callback) {
        return false;
    }

    public abstract void execute(String data, CallBackFunction callback);
}
