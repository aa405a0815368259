/*
 * Holds the string fields of a biometric request read from the page's JSON, each empty when
 * missing; validate requires a type.
 */
package com.netease.epay.sdk.h5c.msg;

import android.text.TextUtils;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class BiometricAuthMsg extends BaseMsg {
    public String type;
    public String accountId;
    public String internalCallback;
    public String openScene;
    public String h5cScene;

    public BiometricAuthMsg(JSONObject json) {
        // With a null JSON every field stays null, so validate returns false.
        if (json == null) {
            return;
        }
        type = json.optString("type");
        accountId = json.optString("accountId");
        internalCallback = json.optString("internalCallback");
        openScene = json.optString("openScene");
        h5cScene = json.optString("h5cScene");
    }

    public boolean validate() {
        return !TextUtils.isEmpty(type);
    }
}
