/*
 * Reports a selection in the free-pay opening flow. It sends the chosen free-pay type and the
 * isShortNameList flag under FREE_PAY_OPEN_SELECT.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class FreePayOpenSelectTrackEventBiz extends TrackEventBiz {

    @Override
    public void execute(FragmentActivity fragmentHost, String freePayType, boolean isShortNameList) {
        // Neither an empty check on freePayType nor a pay-method lookup happens here; both values
        // are put as given.
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "freePayType", freePayType);
        LogicUtil.jsonPut(params, "isShortNameList", isShortNameList);

        startRequest(fragmentHost, params);
    }

    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "FREE_PAY_OPEN_SELECT");
        return params;
    }
}
