/*
 * Reports entering a cashier page under ENTER_CASHIER. It sends the cashier name plus whatever
 * addPayExtraInfo attaches to the same params object.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class EnterCashierTrackEventBiz extends TrackEventBiz {
    @Override
    public void execute(FragmentActivity fragmentHost, String cashierName) {
        // There is no empty check here, so cashierName goes to jsonPut exactly as given, null
        // included.
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "cashierName", cashierName);

        TrackEventBiz.addPayExtraInfo(params);
        startRequest(fragmentHost, params);
    }

    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "ENTER_CASHIER");
        return params;
    }
}
