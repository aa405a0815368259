/*
 * Gson-mapped params of an authorize call: a redirect URL, an error URL and a chooseAccount flag.
 * They are unwrapped from the Request envelope through REQUEST_TYPE_TOKEN, whose anonymous
 * subclass keeps the full generic type for Gson.
 */
package com.netease.mkey.h5.jssdk.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public final class RequestAuthorizeTrustingPage {

    @SerializedName("redirectUrl")
    public String redirectUrl;

    @SerializedName("errorUrl")
    public String errorUrl;

    @SerializedName("chooseAccount")
    public boolean chooseAccount;

    public static final TypeToken<Request<RequestAuthorizeTrustingPage>> REQUEST_TYPE_TOKEN
            = new TypeToken<Request<RequestAuthorizeTrustingPage>>() {
    };
}
