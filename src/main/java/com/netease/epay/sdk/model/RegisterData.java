/*
 * Plain data holder that Gson maps to and from JSON, with each annotated field bound to its quoted
 * key; it also carries whatever fields DeviceIds declares.
 */
package com.netease.epay.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.H5cRoute;

import app.info.DeviceIds;

import java.util.List;

public class RegisterData extends DeviceIds {

    @SerializedName("payOrderId")
    public String payOrderId;

    @SerializedName("sessionId")
    public String sessionId;

    @SerializedName("ssid")
    public String ssid;

    @SerializedName("accountId")
    public String accountId;

    @SerializedName("coreAccountId")
    public String coreAccountId;

    @SerializedName("showAccountName")
    public String showAccountName;

    @SerializedName("crosId")
    public String crosId;

    @SerializedName("epayCookie")
    public String epayCookie;

    @SerializedName("epayCookieTimeout")
    public long epayCookieTimeout;

    /**
     * The JSON key is singular while the field is a list, so the payload must carry an array under
     * h5cRoute.
     */
    @SerializedName("h5cRoute")
    public List<H5cRoute> h5cRoutes;

    @SerializedName("useLiteParam")
    public boolean useLiteParam;

    public EmulatorInfo emulatorInfo;

    @SerializedName("shortPwdEncodeFactor")
    public ShortPwdEncodeFactor shortPwdEncodeFactor;

    @SerializedName("certificateProvider")
    public String certificateProvider;

    public String screenMode;

}
