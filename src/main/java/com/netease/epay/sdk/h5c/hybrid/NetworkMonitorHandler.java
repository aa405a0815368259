/*
 * Starts a native network diagnosis from a page-supplied config and passes its result back. Gson
 * converts the config JSON into NetMonitorConfig, which is handed to
 * NetMonitorManager.startWithConfig. Its callback replies with code 0 and the diagnostics under
 * "data" on success, or with code 7 on failure.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.monitor.api.NetMonitorManager;
import com.netease.epay.sdk.base.monitor.config.NetMonitorConfig;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.msg.NetworkMonitorMsg;

import org.json.JSONObject;

public class NetworkMonitorHandler extends FinanceHandler<NetworkMonitorMsg> {

    @Override
    protected NetworkMonitorMsg buildMsgFromJson(JSONObject jsonObject) {
        return new NetworkMonitorMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, final Context context, NetworkMonitorMsg jsMsg, final JsCallback jsCallback) {
        // A missing message or a missing config gets code 3 before any parsing is done.
        if (jsMsg == null || jsMsg.config == null) {
            jsCallback.confirm(createRep(3, null));
            return;
        }
        try {
            Gson gson = new Gson();
            // The config goes through toString so that Gson can map the org.json object onto the
            // config class. A parse error lands in the catch below as code 3.
            NetMonitorConfig netMonitorConfig = gson.fromJson(jsMsg.config.toString(), NetMonitorConfig.class);
            NetMonitorManager.startWithConfig(context, netMonitorConfig, new NetMonitorManager.NetMonitorCallback() {
                @Override
                public void onSuccess(NetMonitorManager.NetMonitorResult result) {
                    JSONObject obj = new JSONObject();
                    // When there are no diagnostics, null is passed as the data value.
                    JSONObject content = result.diagnostics != null ? new JSONObject(result.diagnostics) : null;
                    LogicUtil.jsonPut(obj, "data", content);
                    jsCallback.confirm(createRep(0, obj));
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // errorCode and msg are not forwarded, so the page only sees code 7.
                    jsCallback.confirm(createRep(7, null));
                }
            });
        } catch (Exception e) {
            jsCallback.confirm(createRep(3, null));
        }
    }
}
