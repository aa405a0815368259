/*
 * Parses the page's business result and turns it back into JSON with the same keys through toJson.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The business result an H5C page sets: handed back when the flow ends, or at once when shouldExit.
 */
public class H5cBizResultMsg extends BaseMsg {
    public String code;
    public String msg;
    public boolean isSuccess;
    public boolean shouldExit;
    public boolean finishAllBiz;
    public JSONObject data;

    public H5cBizResultMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        code = json.optString("code");
        msg = json.optString("msg");
        isSuccess = json.optBoolean("isSuccess");
        shouldExit = json.optBoolean("shouldExit");
        finishAllBiz = json.optBoolean("finishAllBiz");
        data = json.optJSONObject("data");
        // Once a JSON is given, data is never null: a missing or non-object data becomes an empty
        // object. A null JSON leaves every field at its default, with data null.
        if (data == null) {
            data = new JSONObject();
        }
    }

    public static JSONObject toJson(H5cBizResultMsg result) {
        // A null result gives null, not an empty object; for example, a parsed {"code":"0"} comes
        // back with msg empty, the three flags false and data {}.
        if (result == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "code", result.code);
        LogicUtil.jsonPut(json, "msg", result.msg);
        LogicUtil.jsonPut(json, "isSuccess", result.isSuccess);
        LogicUtil.jsonPut(json, "shouldExit", result.shouldExit);
        LogicUtil.jsonPut(json, "finishAllBiz", result.finishAllBiz);
        LogicUtil.jsonPut(json, "data", result.data);
        return json;
    }
}
