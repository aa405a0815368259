/*
 * Protocol constants computed once when the class loads, so the H5 login address keeps the server
 * setting read at that moment, even if the system property changes later.
 */
package com.netease.epay.sdk.base.core;

import android.os.Build;

/**
 * Constants of the SDK's protocol.
 */
public class BaseConstants {
    /**
     * The protocol secret of the SDK's server: a hidden string of the product that is not part of
     * this build, so it stays empty.
     */
    public static final String SECRET_CODE = "";

    /**
     * The SDK's H5 login page, on its server (the setting SdkConfig.getUrl()).
     */
    public static final String EPAY_H5_LOGIN_URL = SdkConfig.getUrl() + "h5/login";

    public static final String PHONE_MODEL_NAME = Build.MANUFACTURER + " " + Build.MODEL;
}
