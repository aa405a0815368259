/*
 * Replies code 0 with the H5C performance info that the SpeedManager singleton holds, put straight
 * into the result.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.speed.SpeedManager;

import org.json.JSONObject;

/**
 * The SDK's timings for the H5C pages it watches (as getH5cBasicInfo's performance).
 */
public class GetPerformanceInfoHandler implements HybridHandler {

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        // The message is not read; whatever getH5cPerformanceInfo returns, null included, becomes
        // the result.
        FinanceRep rep = FinanceRep.createRep(0, command);
        rep.result = SpeedManager.getInstance().getH5cPerformanceInfo();
        callback.confirm(rep);
    }
}
