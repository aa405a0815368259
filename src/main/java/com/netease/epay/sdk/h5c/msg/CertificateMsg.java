/*
 * Reads type and signData from the page's JSON; each is empty when missing and null when the JSON
 * itself is null.
 */
package com.netease.epay.sdk.h5c.msg;

import android.text.TextUtils;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class CertificateMsg extends BaseMsg {
    public String type;
    public String signData;

    public CertificateMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        type = json.optString("type");
        signData = json.optString("signData");
    }

    public boolean validate() {
        // Only type is required; an empty signData still passes.
        return !TextUtils.isEmpty(type);
    }
}
