/*
 * Overrides getJsonObject only to make it public; every argument passes through unchanged, so its
 * payloads match the base class's.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public class VerifyTrackEventBiz extends TrackEventBiz {

    @Override
    public JSONObject getJsonObject(FragmentActivity fragmentHost, String payMethod, String bankId, String quickPayId, String systemReturnVerifyName, String switchVerifyName, boolean firstRequest) {
        return super.getJsonObject(fragmentHost, payMethod, bankId, quickPayId, systemReturnVerifyName, switchVerifyName, firstRequest);
    }
}
