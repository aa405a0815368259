/*
 * Gson-mapped reply payload with a single isDev flag, wrapped in Result<ResultCheckDevelopment>
 * through RESULT_TYPE_TOKEN.
 */
package com.netease.mkey.h5.jssdk.result;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class ResultCheckDevelopment {

    @SerializedName("isDev")
    public boolean isDev;

    public static final TypeToken<Result<ResultCheckDevelopment>> RESULT_TYPE_TOKEN
            = new TypeToken<Result<ResultCheckDevelopment>>() {
    };
}
