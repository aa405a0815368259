/*
 * Reports the user's choice on the retain pop-up. It sends the retain type wrapped in a JSON
 * string and the negative-selection data as received. Nothing is sent when the retain type is
 * empty.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class RetainGuidePopActionTrackEventBiz extends TrackEventBiz {

    public void execute(FragmentActivity fragmentHost, String retainType, String retainNegativeSelectArray) {
        if (TextUtils.isEmpty(retainType)) {
            return;
        }
        // 没有支付方式时不上报
        acquirePayMethodInfo();
        if (TextUtils.isEmpty(payMethod)) {
            return;
        }

        JSONObject params = new JSONObject();
        JSONObject retainInfoNew = new JSONObject();
        LogicUtil.jsonPut(retainInfoNew, "retainType", retainType);
        LogicUtil.jsonPut(params, "retainInfo", retainInfoNew.toString());
        // The value is put exactly as received, with no parsing or empty check.
        LogicUtil.jsonPut(params, "retainGuidePopActionInfo", retainNegativeSelectArray);

        startRequest(fragmentHost, params);
    }

    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "RETAIN_GUIDE_POP_ACTION");
        return params;
    }

}
