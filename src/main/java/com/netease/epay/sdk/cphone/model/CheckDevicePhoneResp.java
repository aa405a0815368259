/*
 * Gson model exposing the checkSuccess JSON flag, false when the key is absent.
 */
package com.netease.epay.sdk.cphone.model;

import com.google.gson.annotations.SerializedName;

public class CheckDevicePhoneResp {
    @SerializedName("checkSuccess")
    public boolean checkSuccess = false;
}
