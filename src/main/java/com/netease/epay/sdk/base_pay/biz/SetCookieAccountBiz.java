/*
 * Sends the original order id from the shared BaseData bus to set_cookie_account.htm, and passes
 * the server's result straight to the caller's callback.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class SetCookieAccountBiz {

    private JSONObject prepareParams() {
        JSONObject obj = new JsonBuilder().build();
        LogicUtil.jsonPut(obj, "orderId", BaseData.getBus().originOrderId);
        return obj;
    }

    public void execute(FragmentActivity fragmentHost, NetCallback netCallback) {
        // Params are built at call time, so the order id read is whatever the bus holds at that
        // moment.
        HttpClient.startRequest("set_cookie_account.htm", prepareParams(), false, fragmentHost, netCallback);
    }

}
