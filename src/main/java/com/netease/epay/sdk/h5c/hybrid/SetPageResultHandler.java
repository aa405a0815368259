/*
 * Sets RESULT_OK on the hosting Activity, with an Intent that carries pageResult as a JSON string
 * for whoever started that Activity for a result.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

import org.json.JSONObject;

/**
 * The result this page hands back to the page that opened it for a result (data.pageResult).
 */
public class SetPageResultHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        data = FinanceHandler.msgOf(data);
        // Needs an Activity host; otherwise the page gets code 3 and no result is set.
        if (webView == null || !(webView.getContext() instanceof Activity)) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        Intent intent = new Intent();
        // Only a JSON object is taken. A missing message, a missing key or a value of another type
        // leaves the extra out, yet RESULT_OK is still set.
        JSONObject pageResult = data != null ? data.optJSONObject("pageResult") : null;
        if (pageResult != null) {
            intent.putExtra("pageResult", pageResult.toString());
        }
        ((Activity) webView.getContext()).setResult(Activity.RESULT_OK, intent);
        callback.confirm(FinanceRep.createRep(0, command));
    }
}
