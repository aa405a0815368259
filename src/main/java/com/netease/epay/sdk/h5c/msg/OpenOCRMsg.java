/*
 * Reads the OCR request's callback name and its flag for leaving the base64 image out; absent keys
 * give an empty callback and false.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class OpenOCRMsg extends BaseMsg {
    public String callback;
    public boolean notSendBase64Image;

    public OpenOCRMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        callback = json.optString("callback");
        notSendBase64Image = json.optBoolean("notSendBase64Image");
    }
}
