/*
 * Contract for handling a request's JSON reply: parse receives the typed response, the request and
 * the callback to notify, and parseFailure also receives the exception that was raised.
 */
package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 定义解析原始数据的接口和失败时的接口
 */
public interface IParseCallback {

    <T> void parse(FragmentActivity net, NewBaseResponse<T> response, Request request, JSONObject jsonObject, INetCallback<T> callback);

    void parseFailure(FragmentActivity net, NewBaseResponse response, Request request, JSONObject jsonObject, INetCallback callback, Exception exception);


}
