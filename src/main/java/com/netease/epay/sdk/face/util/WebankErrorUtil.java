/*
 * Both lookups query the config again on every call and parse the whole JSON each time. They
 * return null for a missing config, a null code, an absent entry or JSON that does not parse.
 */
package com.netease.epay.sdk.face.util;

import android.text.TextUtils;

import com.netease.epay.sdk.base.qconfig.ConfigQuery;

import org.json.JSONObject;

/**
 * Maps the face SDK's error codes (and the result check's codes) to the codes and messages the
 * SDK reports, and tells which of them offer a retry; the table is the SDK's config
 * "EP_SDK_AOS_Webank_Error_Config" ({code: {mappingErrorCode, mappingErrorMsg, isNeedRetry}}).
 * A code it does not hold has no mapping and no retry.
 */
public class WebankErrorUtil {

    public static class ErrorInfo {
        public String mappingErrorCode;
        public String mappingErrorMsg;
        public boolean isNeedRetry;
    }

    public static ErrorInfo getErrorInfo(String code) {
        String json = ConfigQuery.getInstance().query("EP_SDK_AOS_Webank_Error_Config");
        if (TextUtils.isEmpty(json) || code == null) {
            return null;
        }
        try {
            // optJSONObject returns null when the code's value is missing or is not an object; for
            // example, {"X": "text"} gives no mapping for X.
            JSONObject item = new JSONObject(json).optJSONObject(code);
            if (item == null) {
                return null;
            }
            ErrorInfo info = new ErrorInfo();
            // Missing keys read as an empty string and false, so an entry {} gives an info with
            // empty mappings and no retry.
            info.mappingErrorCode = item.optString("mappingErrorCode");
            info.mappingErrorMsg = item.optString("mappingErrorMsg");
            info.isNeedRetry = item.optBoolean("isNeedRetry");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNeedRetry(String code) {
        ErrorInfo info = getErrorInfo(code);
        return info != null && info.isNeedRetry;
    }
}
