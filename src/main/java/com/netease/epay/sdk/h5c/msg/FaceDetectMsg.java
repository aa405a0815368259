/*
 * Reads the face-detection request from the page's JSON: two strings that are empty when missing,
 * and h5cFaceBizInfo, which is null when missing or not a JSON object.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class FaceDetectMsg extends BaseMsg {
    public String faceDetectBizType;
    public String sceneType;
    public JSONObject h5cFaceBizInfo;

    public FaceDetectMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        faceDetectBizType = json.optString("faceDetectBizType");
        sceneType = json.optString("sceneType");
        h5cFaceBizInfo = json.optJSONObject("h5cFaceBizInfo");
    }
}
