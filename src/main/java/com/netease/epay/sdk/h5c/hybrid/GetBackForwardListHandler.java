/*
 * Replies code 0 with backForwardList set to whatever Hybrid.getBackForwardList builds from the
 * WebView.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The urls of the page's history, oldest first.
 */
public class GetBackForwardListHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        // No message is read and no precondition is checked here; the WebView is passed on as
        // given, null included, and the reply code does not depend on the list.
        JSONObject result = new JSONObject();
        LogicUtil.jsonPut(result, "backForwardList", Hybrid.getBackForwardList(webView));
        FinanceRep rep = FinanceRep.createRep(0, command);
        rep.result = result;
        callback.confirm(rep);
    }
}
