/*
 * Callback that delivers a FinanceRep back to the page through window.EPNB.executeCallbacks. The
 * constructor escapes the page-generated callback id so it can sit inside the single-quoted
 * JavaScript string of the pattern. confirm moves the real delivery onto the WebView's thread and
 * drops it when the referenced WebView is gone.
 */
package com.netease.epay.sdk.base.hybrid.molt;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.JsCallbackImpl;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

import java.lang.ref.Reference;

/**
 * Molt 的回调函数
 */
public class MoltJsCallback extends JsCallbackImpl {

    /**
     * 创建回调函数
     *
     * @param callbackId 回调id （由浏览器端生成，用于回调时做标识用）
     */
    public MoltJsCallback(String callbackId, WebView webView, Hybrid hybrid, HybridHandler handler) {
        super(toJsStringContent(callbackId), webView, null, hybrid, handler);
    }

    private static String toJsStringContent(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    public void confirm(final FinanceRep resp) {
        // Without a live WebView there is nothing to post to, so the response is silently dropped.
        if (webViewWeakReference == null || webViewWeakReference.get() == null) {
            return;
        }
        webViewWeakReference.get().post(new Runnable() {
            @Override
            public void run() {
                // Posting makes the parent's delivery run on the WebView's thread even when
                // confirm is called from the bridge thread.
                MoltJsCallback.super.confirm(resp);
            }
        });

    }

    @Override
    public JsCallback newInstance(String callbackId) {
        Reference<WebView> wvRef = webViewWeakReference;
        WebView wv = null;
        if (wvRef != null) {
            wv = wvRef.get();
        }
        // The new instance keeps only the same WebView, with no hybrid or handler, and its id is
        // escaped again by the constructor.
        return new MoltJsCallback(callbackId, wv, null, null);
    }

    @Override
    protected String getCallbackPattern() {
        // The escaped callback id fills the quoted first placeholder, which is why the constructor
        // must escape it.
        return "javascript:window.EPNB.executeCallbacks('%s',%s)";
    }
}
