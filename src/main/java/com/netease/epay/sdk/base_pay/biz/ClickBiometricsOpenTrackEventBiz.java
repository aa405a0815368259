/*
 * Records a tap on the biometrics-open entrance. It sends the entrance type and, when a pay method
 * is known, the current method's bank and quick-pay ids under CLICK_BIOMETRICS_OPEN.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class ClickBiometricsOpenTrackEventBiz extends TrackEventBiz {

    @Override
    public void execute(FragmentActivity fragmentHost, String entranceType) {
        // An empty or null entranceType means nothing is reported at all.
        if (TextUtils.isEmpty(entranceType)) {
            return;
        }
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "entranceType", entranceType);

        // Fills the inherited payMethod, bankId and quickPayId fields from the current state. The
        // three ids are attached only when payMethod comes back non-empty.
        acquirePayMethodInfo();
        if (!TextUtils.isEmpty(payMethod)) {
            LogicUtil.jsonPut(params, "payMethod", payMethod);
            LogicUtil.jsonPut(params, "bankId", bankId);
            LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        }

        startRequest(fragmentHost, params);
    }


    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "CLICK_BIOMETRICS_OPEN");
        return params;
    }
}
