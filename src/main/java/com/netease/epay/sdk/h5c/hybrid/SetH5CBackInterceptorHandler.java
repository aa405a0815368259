/*
 * Sets the hosting H5CWebViewActivity's need-intercept flag from the message's intercept value.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;

import org.json.JSONObject;

/**
 * The page keeps the back key and the close button to itself (intercept true), or gives them back.
 */
public class SetH5CBackInterceptorHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        // Only an H5CWebViewActivity holds the flag, so other hosts get code 3. Past this check, a
        // null message or a missing or non-boolean intercept sets the flag to false rather than
        // leaving it as it was.
        if (webView == null || !(webView.getContext() instanceof H5CWebViewActivity)) {
            callback.confirm(FinanceRep.createRep(3, "参数不对", command));
            return;
        }
        ((H5CWebViewActivity) webView.getContext()).setNeedIntercept(data != null && data.optBoolean("intercept"));
        callback.confirm(FinanceRep.createRep(0, command));
    }
}
