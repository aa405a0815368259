/*
 * Reply payload carrying one account string under "account", wrapped as
 * Result<ResultGetMyAccountInfo> by RESULT_TYPE_TOKEN.
 */
package com.netease.mkey.h5.jssdk.result;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class ResultGetMyAccountInfo {

    @SerializedName("account")
    public String account;

    public static final TypeToken<Result<ResultGetMyAccountInfo>> RESULT_TYPE_TOKEN
            = new TypeToken<Result<ResultGetMyAccountInfo>>() {
    };
}
