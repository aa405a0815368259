/*
 * Reads accountId from the page's JSON, empty when missing; a null JSON leaves it null.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class H5CBaseMsg extends BaseMsg {
    public String accountId;

    public H5CBaseMsg(JSONObject json) {
        if (json != null) {
            accountId = json.optString("accountId");
        }
    }
}
