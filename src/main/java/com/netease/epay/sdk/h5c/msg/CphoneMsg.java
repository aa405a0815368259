/*
 * Reads a request's fields from the page's JSON. When a key is missing, strings default to empty,
 * needResult to false and timeout to 0; all fields keep their Java defaults when the JSON is null.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class CphoneMsg extends BaseMsg {
    public String callback;
    public String payMethod;
    public String quickPayId;
    public String businessId;
    public boolean needResult;
    public long timeout;

    public CphoneMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        callback = json.optString("callback");
        payMethod = json.optString("payMethod");
        quickPayId = json.optString("quickPayId");
        businessId = json.optString("businessId");
        needResult = json.optBoolean("needResult");
        timeout = json.optLong("timeout");
    }
}
