/*
 * Carries one answer to the page and turns it into the JSON that the bridge callback receives.
 * Every createRep overload ends in the string form; an int code becomes its decimal text, so 0
 * becomes "0".
 */
package com.netease.epay.sdk.base.hybrid.common;

import org.json.JSONObject;

/**
 * The answer to a bridge call: its code (0 success), description, command and result.
 */
public class FinanceRep {
    public String retCode;
    public String retDesc;
    public String command;
    public JSONObject result;
    /**
     * Set by JsCallbackImpl.confirm just before the answer is sent.
     */
    private boolean isPermanent;

    public static FinanceRep createRep(int code, String command) {
        return createRep(code, null, command);
    }

    public static FinanceRep createRep(int code, String desc, String command) {
        return createRep(String.valueOf(code), desc, command);
    }

    public static FinanceRep createRep(String code, String desc, String command) {
        FinanceRep rep = new FinanceRep();
        rep.retCode = code;
        rep.retDesc = desc;
        rep.command = command;
        return rep;
    }

    public void setPermanent(boolean permanent) {
        isPermanent = permanent;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("retCode", retCode);
            json.put("retDesc", retDesc);
            json.put("command", command);
            // org.json's put removes a key whose value is null, so a missing description or result
            // leaves that key out of the JSON.
            json.put("result", result);
            json.put("isPermanent", isPermanent);
        } catch (Exception ignored) {
        }
        return json;
    }
}
