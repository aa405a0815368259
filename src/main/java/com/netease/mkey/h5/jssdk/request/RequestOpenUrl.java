/*
 * Gson-mapped params of an open-URL call carrying an int target, a title and a URL, parsed through
 * REQUEST_TYPE_TOKEN as Request<RequestOpenUrl>.
 */
package com.netease.mkey.h5.jssdk.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public final class RequestOpenUrl {

    @SerializedName("target")
    public int target;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    public static final TypeToken<Request<RequestOpenUrl>> REQUEST_TYPE_TOKEN
            = new TypeToken<Request<RequestOpenUrl>>() {
    };
}
