/*
 * Builds NightHawkParams reports for a face verification result. A success report carries channel
 * and "success". A failure report carries channel, "fail", level, errorCode and errorMsg. The
 * reports are returned unsigned.
 */
package com.netease.epay.sdk.base.nighthawk;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * Builds the monitor's reports of a face verification's outcome: the provider, and for a failure
 * its level, code and message.
 */
public class BizParamGenerator {

    public static NightHawkParams genFaceSuccessParams(String channel) {
        NightHawkParams params = new NightHawkParams();
        // toJSONObject returns the params' own object rather than a copy, so writing into json
        // fills the returned params.
        JSONObject json = params.toJSONObject();
        LogicUtil.jsonPut(json, "channel", channel);
        LogicUtil.jsonPut(json, "result", "success");
        return params;
    }

    public static NightHawkParams genFailParams(String channel, String level, String errorCode, String errorMsg) {
        NightHawkParams params = new NightHawkParams();
        JSONObject json = params.toJSONObject();
        LogicUtil.jsonPut(json, "channel", channel);
        LogicUtil.jsonPut(json, "result", "fail");
        LogicUtil.jsonPut(json, "level", level);
        LogicUtil.jsonPut(json, "errorCode", errorCode);
        LogicUtil.jsonPut(json, "errorMsg", errorMsg);
        return params;
    }
}
