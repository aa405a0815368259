/*
 * Asks get_simplified_pay_method.htm for the simplified pay methods of the account awaiting
 * binding. The request sends that account id, the origin order id and whether a local fingerprint
 * can be used, and adds the pay type only for preAuth.
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BindAccount;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * 查询待绑定账户下的简化支付方式
 */
public class GetAccountPayMethodBiz {

    public void execute(FragmentActivity activity, BindAccount bindAccount, NetCallback callback) {
        // An empty toBindAccount returns without a request, so the callback is never called in
        // that case.
        if (TextUtils.isEmpty(bindAccount.toBindAccount)) {
            return;
        }

        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "currentAccountId", bindAccount.toBindAccount);

        LogicUtil.jsonPut(body, "orderId", BaseData.getBus().originOrderId);

        // The fingerprint flag is computed from the activity's device at call time.
        LogicUtil.jsonPut(body, "localFingerPrintUsable", LogicUtil.isSupportFingerPrint(activity));

        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(body, "payType", BaseData.payType);
        }

        HttpClient.startRequest("get_simplified_pay_method.htm", body, false, activity, callback);
    }

}
