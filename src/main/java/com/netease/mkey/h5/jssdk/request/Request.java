/*
 * Generic JSON envelope whose "params" member Gson deserializes into the typed payload T of a
 * bridge request.
 */
package com.netease.mkey.h5.jssdk.request;

import com.google.gson.annotations.SerializedName;

public class Request<T> {

    @SerializedName("params")
    public T data;

}
