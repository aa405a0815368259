/*
 * Answers a bridge call by running the page's callback function in its web view. It holds the web
 * view weakly so that a pending callback does not keep a closed page alive, counts itself answered
 * after the first confirm that sends, and can copy itself for another callback id.
 */
package com.netease.epay.sdk.base.hybrid;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Answers a bridge call by running the page's callback with the answer's JSON.
 */
public class JsCallbackImpl implements JsCallback {
    protected final String callbackId;
    protected Reference<WebView> webViewWeakReference;
    protected final JsPromptResult promptResult;
    protected final Hybrid hybrid;
    protected final HybridHandler handler;
    protected boolean permanent;
    protected boolean confirmed;

    public JsCallbackImpl(String callbackId, WebView webView, JsPromptResult promptResult, Hybrid hybrid, HybridHandler handler) {
        this.callbackId = callbackId;
        this.webViewWeakReference = webView != null ? new WeakReference<>(webView) : null;
        this.promptResult = promptResult;
        this.hybrid = hybrid;
        this.handler = handler;
    }

    @Override
    public void confirm(FinanceRep rep) {
        WebView webView = webViewWeakReference != null ? webViewWeakReference.get() : null;
        // With no web view or no answer, nothing is sent and the callback stays unanswered.
        if (webView == null || rep == null) {
            return;
        }
        // Tells the page, through isPermanent in the JSON, whether to keep its callback for more
        // answers.
        rep.setPermanent(permanent);
        confirmed = true;
        // With callbackId 7 and the answer {"retCode":"0"}, the script is
        // javascript:window.EPNB.executeCallbacks('7',{"retCode":"0"}); the JSON goes in as an
        // object literal, not as a string.
        String js = String.format(getCallbackPattern(), callbackId, rep.toJson().toString());
        LogUtil.d("Hybrid", "confirm: %s", js);
        webView.evaluateJavascript(js, null);
    }

    @Override
    public JsCallback newInstance(String callbackId) {
        WebView webView = webViewWeakReference != null ? webViewWeakReference.get() : null;
        // The copy shares the page, the bridge and the handler, but it has no prompt result and
        // starts unanswered and not permanent.
        return new JsCallbackImpl(callbackId, webView, null, hybrid, handler);
    }

    @Override
    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    @Override
    public boolean isExpired() {
        WebView webView = webViewWeakReference != null ? webViewWeakReference.get() : null;
        return webView == null || (confirmed && !permanent);
    }

    /**
     * A subclass may override this to call another page function; the pattern must keep two %s
     * slots, the id first and then the JSON.
     */
    protected String getCallbackPattern() {
        return "javascript:window.EPNB.executeCallbacks('%s',%s)";
    }
}
