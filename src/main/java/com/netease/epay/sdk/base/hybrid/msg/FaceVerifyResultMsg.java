/*
 * Parsed form of the page's face verification answer.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * The page's face verification result: passed or not, and its detail.
 */
public class FaceVerifyResultMsg extends BaseMsg {
    public boolean isPass;
    public String detailMsg;

    public FaceVerifyResultMsg(JSONObject json) {
        if (json != null) {
            // Missing keys read as false and an empty string; a null json leaves the fields at
            // false and null.
            isPass = json.optBoolean("isPass");
            detailMsg = json.optString("detailMsg");
        }
    }
}
