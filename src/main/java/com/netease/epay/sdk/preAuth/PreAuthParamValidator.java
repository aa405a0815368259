/*
 * Accepts appParam only if it is non-empty JSON whose platformId, orderId and appPlatformTime are
 * all present and non-empty. Anything else yields false, unparsable text included.
 */
package com.netease.epay.sdk.preAuth;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A pre-authorised pay needs the app's params (appParam) with its platform, order and time.
 */
public class PreAuthParamValidator {
    public static boolean validate(String appParam) {
        if (TextUtils.isEmpty(appParam)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(appParam);
            return !TextUtils.isEmpty(json.optString("platformId")) && !TextUtils.isEmpty(json.optString("orderId"))
                    && !TextUtils.isEmpty(json.optString("appPlatformTime"));
        } catch (Exception e) {
            return false;
        }
    }
}
