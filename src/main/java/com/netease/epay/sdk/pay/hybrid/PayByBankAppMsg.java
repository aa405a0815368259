/*
 * Reads availableAppBankId from the page's JSON. A null JSON leaves the field null, while a
 * missing key yields optString's fallback rather than null.
 */
package com.netease.epay.sdk.pay.hybrid;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * 页面请求用银行app支付：银行app的银行编号
 */
public class PayByBankAppMsg extends BaseMsg {
    public String availableAppBankId;

    public PayByBankAppMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        availableAppBankId = json.optString("availableAppBankId");
    }
}
