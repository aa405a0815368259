/*
 * Reply payload telling the page whether the WebView can go back, serialized as canGoBack inside a
 * Result through RESULT_TYPE_TOKEN.
 */
package com.netease.mkey.h5.jssdk.result;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class ResultGetBrowserHistory {

    @SerializedName("canGoBack")
    public boolean canGoBack;

    public ResultGetBrowserHistory(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    public static final TypeToken<Result<ResultGetBrowserHistory>> RESULT_TYPE_TOKEN
            = new TypeToken<Result<ResultGetBrowserHistory>>() {
    };
}
