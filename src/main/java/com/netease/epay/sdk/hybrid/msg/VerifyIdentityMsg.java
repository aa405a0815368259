/*
 * Reads the verification request's five string fields from the page's JSON and offers a minimal
 * check that uuid and verifyMode are present.
 */
package com.netease.epay.sdk.hybrid.msg;

import android.text.TextUtils;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * The page's request to verify the user: how (verifyMode, faceVerifyType), for which verification
 * (uuid) and, for a card's SMS, which card and its masked mobile.
 */
public class VerifyIdentityMsg extends BaseMsg {
    public String uuid;
    public String verifyMode;
    public String faceVerifyType;
    public String targetQuickPayId;
    public String targetMaskMobile;

    public VerifyIdentityMsg(JSONObject json) {
        if (json != null) {
            // optString turns absent keys into empty strings rather than null, so isParamValid
            // tests for emptiness; with a null JSON the fields stay null and the check fails as
            // well.
            uuid = json.optString("uuid");
            verifyMode = json.optString("verifyMode");
            faceVerifyType = json.optString("faceVerifyType");
            targetQuickPayId = json.optString("targetQuickPayId");
            targetMaskMobile = json.optString("targetMaskMobile");
        }
    }

    public boolean isParamValid() {
        // faceVerifyType and the card fields are not required by this check.
        return !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(verifyMode);
    }
}
