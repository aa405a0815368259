/*
 * Answers every WeChat pay call at once with Hybrid.RESULT_NOT_SUPPORT, without reading the
 * WebView or the message.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

import org.json.JSONObject;

/**
 * Pays through WeChat by the aggregate pay SDK (com.netease.nepaggregate.sdk.wxpay.WePayPolicy), which is not in the app (getH5cBasicInfo
 * tells the page so): the call is answered "not supported".
 */
public class WxPayHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        // Nothing is checked first, so a null WebView or message gets this same reply.
        callback.confirm(FinanceRep.createRep(Hybrid.RESULT_NOT_SUPPORT, command));
    }
}
