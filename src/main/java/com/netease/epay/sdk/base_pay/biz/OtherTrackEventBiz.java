/*
 * Reports a tracking event whose name is fixed at construction. It sends the pay method and a
 * cashier name derived from the host's page type. For the two bind-card entry events it also sends
 * real-name status, OCR display info and the bind type.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.IPayPage;
import com.netease.epay.sdk.base.ui.IUniversalPayPage;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class OtherTrackEventBiz extends TrackEventBiz {

    /**
     * This name is returned by prepareParams, and execute uses it to choose the bind-card branch.
     */
    private String event;

    public OtherTrackEventBiz(String event) {
        this.event = event;
    }

    public void execute(FragmentActivity fragmentHost, String payMethod, String isShow, String cardBindType) {
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "payMethod", payMethod);
        // IUniversalPayPage is tested first, so a host implementing both interfaces gets the
        // aggregate cashier name. A host that is neither sends no cashierName.
        if (fragmentHost instanceof IUniversalPayPage) {
            LogicUtil.jsonPut(params, "cashierName", "epaySdkAggregateCashier");
        } else if (fragmentHost instanceof IPayPage) {
            LogicUtil.jsonPut(params, "cashierName", "epaySdkCashier");
        }
        // For any other event, isShow and cardBindType are ignored.
        if (TextUtils.equals("ENTER_BIND_HOME", event) ||
                TextUtils.equals("ENTER_NORMAL_BIND_CARD_INPUT", event)) {
            LogicUtil.jsonPut(params, "isRealNameUrsAccountId", BaseData.isRealName());
            // OCR info is sent as a JSON string whose channel value is fixed.
            JSONObject bankOcrInfo = new JSONObject();
            LogicUtil.jsonPut(bankOcrInfo, "isShow", isShow);
            LogicUtil.jsonPut(bankOcrInfo, "channel", "tencentCloud");

            LogicUtil.jsonPut(params, "bankOcrInfo", bankOcrInfo.toString());
            LogicUtil.jsonPut(params, "cardBindType", cardBindType);
        }

        startRequest(fragmentHost, params);
    }

    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", event);
        return params;
    }

}
