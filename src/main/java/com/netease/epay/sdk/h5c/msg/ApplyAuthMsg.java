/*
 * Reads type and permissionOpenWarming from the page's JSON; a null JSON leaves both null.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class ApplyAuthMsg extends BaseMsg {
    public String type;
    public String permissionOpenWarming;

    public ApplyAuthMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        // The null fallback keeps a missing type null rather than empty.
        type = json.optString("type", null);
        permissionOpenWarming = json.optString("permissionOpenWarming");
    }
}
