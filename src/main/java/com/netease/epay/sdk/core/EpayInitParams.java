/*
 * Values are read only through getters, and which of them are non-null depends on the constructor
 * used. Getters return null for every field the chosen constructor left unset. bizParamInfo is the
 * one value that can change after construction.
 */
package com.netease.epay.sdk.core;


/**
 * What the app gives the SDK before a business: the user, the platform and its signature, and either
 * the separate platform and session ids or the whole appParam.
 */
public class EpayInitParams {
    /**
     * Final, so the user stays fixed for the object's lifetime. The other fields are not final,
     * but only bizParamInfo has a setter.
     */
    private final UserCredentials userCredentials;
    private String appParam;
    private String platformSign;
    private String platformSignExpireTime;
    private String appPlatformId;
    private String orderPlatformId;
    private String timeStamp;
    private String bizParamInfo;

    /**
     * The appParam form sets only the user, appParam and the signature. The expire time, both
     * platform ids and the timestamp stay null.
     */
    public EpayInitParams(UserCredentials userCredentials, String appParam, String platformSign) {
        this.userCredentials = userCredentials;
        this.appParam = appParam;
        this.platformSign = platformSign;
    }

    /**
     * The separate-field form leaves appParam null, so getAppParam returns null for an object
     * built this way.
     */
    public EpayInitParams(UserCredentials userCredentials, String platformSign, String platformSignExpireTime,
                          String appPlatformId, String orderPlatformId, String timeStamp) {
        this.userCredentials = userCredentials;
        this.platformSign = platformSign;
        this.platformSignExpireTime = platformSignExpireTime;
        this.appPlatformId = appPlatformId;
        this.orderPlatformId = orderPlatformId;
        this.timeStamp = timeStamp;
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public String getAppParam() {
        return appParam;
    }

    public String getPlatformSign() {
        return platformSign;
    }

    public String getPlatformSignExpireTime() {
        return platformSignExpireTime;
    }

    public String getAppPlatformId() {
        return appPlatformId;
    }

    public String getOrderPlatformId() {
        return orderPlatformId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getBizParamInfo() {
        return bizParamInfo;
    }

    /**
     * Neither constructor sets bizParamInfo, so it stays null until this setter is called.
     */
    public void setBizParamInfo(String bizParamInfo) {
        this.bizParamInfo = bizParamInfo;
    }
}
