/*
 * Holds a verification outcome and turns it into the page's reply; code, msg and the flag are
 * fixed at construction, while verifyId can be set later.
 */
package com.netease.epay.sdk.hybrid.rep;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The result of a verification the page asked for.
 */
public class VerifyResultRep {
    public final String code;
    public final String msg;
    public final boolean isSuccess;
    public String verifyId;

    public VerifyResultRep(String code, String msg, boolean isSuccess) {
        this.code = code;
        this.msg = msg;
        this.isSuccess = isSuccess;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "code", code);
        LogicUtil.jsonPut(json, "msg", msg);
        LogicUtil.jsonPut(json, "isSuccess", isSuccess);
        // toJsonObject reads verifyId at call time, so it must be set before this is called or the
        // reply goes out without it.
        LogicUtil.jsonPut(json, "verifyId", verifyId);
        return json;
    }
}
