/*
 * Answers a page's question of whether its WebView history can move by a given number of steps,
 * and replies with canGoBackOrForward in the result. FinanceHandler.msgOf unwraps the message
 * before it is read.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * Whether the page's history can go the given steps (negative: back).
 */
public class CanGoBackOrForwardHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        // A missing steps key is rejected with code 3 rather than read as zero.
        if (webView == null || data == null || !data.has("steps")) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        JSONObject result = new JSONObject();
        // optInt turns a non-numeric steps into 0; for example, steps -2 asks whether two back
        // entries exist.
        LogicUtil.jsonPut(result, "canGoBackOrForward", webView.canGoBackOrForward(data.optInt("steps")));
        FinanceRep rep = FinanceRep.createRep(0, command);
        rep.result = result;
        callback.confirm(rep);
    }
}
