/*
 * Tells the page whether a bridge command is one this container accepts, by building a one-field
 * call object and running it through Hybrid's own validity check.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * Whether the container answers a bridge command (data.command).
 */
public class CanIUseHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        JSONObject call = new JSONObject();
        // With no message the command is passed as null, and the reply still carries code 0; only
        // the canIUse flag varies.
        LogicUtil.jsonPut(call, "command", data != null ? data.optString("command") : null);
        JSONObject result = new JSONObject();
        // Only RESULT_SUCCESS counts as usable; any other validity result gives false.
        LogicUtil.jsonPut(result, "canIUse", new Hybrid().checkValidity(call) == Hybrid.RESULT_SUCCESS);
        FinanceRep rep = FinanceRep.createRep(0, command);
        rep.result = result;
        callback.confirm(rep);
    }
}
