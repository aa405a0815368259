/*
 * Parsed form of the bank page's add-card answer.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * The bank page's answer at the end of adding a card through it: the result code, the new card's
 * quick pay id, or why it failed.
 */
public class OneKeyAddCardResult extends BaseMsg {
    public int code;
    public String quickPayId;
    public String errorDesc;

    public OneKeyAddCardResult(JSONObject json) {
        if (json != null) {
            // A missing or non-numeric code reads as 0, which isSuccess treats as success.
            code = json.optInt("code");
            // Absent keys stay null instead of becoming empty strings.
            quickPayId = json.optString("quickPayId", null);
            errorDesc = json.optString("errorDesc", null);
        }
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
