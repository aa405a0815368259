/*
 * Reads the web page's risk-confirm message body.
 */
package com.netease.epay.sdk.risk.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * The web page's risk confirm request: the token of the face check it asks for.
 */
public class RiskConfirmMsg extends BaseMsg {
    public String qrFaceToken;

    public RiskConfirmMsg(JSONObject json) {
        // A null body leaves the token null. A body without the key gives an empty string, since
        // optString defaults to one.
        if (json != null) {
            this.qrFaceToken = json.optString("qrFaceToken");
        }
    }
}
