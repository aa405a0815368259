/*
 * The contract a request's caller fills. success receives the parsed T. Separate hooks receive the
 * activity and raw NewBaseResponse for unhandled failures, suggested errors, UI changes, deferred
 * handling and risk blocks. The caller also names the response class, parses the body in
 * onBodyJson, may handle failure parsing itself, and may amend risk params.
 */
package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

/**
 * What a request tells its caller: the parsed result, the failures and the risk checks on the way.
 */
public interface INetCallback<T> {
    void success(FragmentActivity activity, T t);

    void onUnhandledFail(FragmentActivity activity, NewBaseResponse response);

    boolean onSuggestionError(FragmentActivity activity, String requestId, NewBaseResponse response, boolean serverResponse);

    void onUIChanged(FragmentActivity activity, NewBaseResponse response);

    void onLaterDeal(FragmentActivity activity, NewBaseResponse response);

    void onRiskBlock(FragmentActivity activity, NewBaseResponse response);

    void onResponseArrived();

    boolean parseFailureBySelf(NewBaseResponse response);

    JSONObject updateRiskParam(FragmentActivity activity, JSONObject params);

    Class targetResponseClass();

    T onBodyJson(String body);
}
