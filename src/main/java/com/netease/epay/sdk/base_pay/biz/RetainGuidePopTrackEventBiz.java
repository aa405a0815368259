/*
 * Reports display of the retain pop-up. It sends the current pay method, bank id and quick-pay id,
 * plus the retain type wrapped in a JSON string, under RETAIN_GUIDE_POP.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class RetainGuidePopTrackEventBiz extends TrackEventBiz {

    @Override
    public void execute(FragmentActivity fragmentHost, String retainType) {
        // An empty or null retainType stops the report before any pay-method lookup.
        if (TextUtils.isEmpty(retainType)) {
            return;
        }
        // 没有支付方式时不上报
        acquirePayMethodInfo();
        if (TextUtils.isEmpty(payMethod)) {
            return;
        }

        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "payMethod", payMethod);
        LogicUtil.jsonPut(params, "bankId", bankId);
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        JSONObject retainInfoNew = new JSONObject();
        LogicUtil.jsonPut(retainInfoNew, "retainType", retainType);
        // retainInfo is a string holding JSON, so a retainType of x is sent as the text
        // {"retainType":"x"}, not as a nested object.
        LogicUtil.jsonPut(params, "retainInfo", retainInfoNew.toString());

        startRequest(fragmentHost, params);
    }

    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "RETAIN_GUIDE_POP");
        return params;
    }
}
