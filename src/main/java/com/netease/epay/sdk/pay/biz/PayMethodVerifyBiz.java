/*
 * Builds and sends a get_pay_method_verify_items.htm request for a new quick-pay card, given as a
 * JSON object from which only quickPayId is read.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class PayMethodVerifyBiz {

    public void execute(final FragmentActivity activity, JSONObject quickPayCard, NetCallback netCallback) {
        final JSONObject params = prepareParams(quickPayCard);

        HttpClient.startRequest("get_pay_method_verify_items.htm", params, false, activity, netCallback);
    }

    protected JSONObject prepareParams(JSONObject quickPayCard) {
        JSONObject params = new JsonBuilder().build();

        // The method is written under both the payMethod and paymethod spellings with the same
        // value. A null card leaves quickPayId out of the request.
        if (params != null) {
            LogicUtil.jsonPut(params, "payMethod", "newQuickPay");
            LogicUtil.jsonPut(params, "paymethod", "newQuickPay");
        }
        if (quickPayCard != null) {
            LogicUtil.jsonPut(params, "quickPayId", quickPayCard.optString("quickPayId"));
        }

        return params;
    }
}
