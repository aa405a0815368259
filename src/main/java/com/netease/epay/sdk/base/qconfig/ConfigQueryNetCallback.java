/*
 * Supplies no-op or pass-through defaults for the INetCallback hooks used by ConfigQuery requests,
 * so a subclass only writes the handlers it needs. It adds no state. The only work it does is
 * logging retdesc on an unhandled failure. Subclasses must supply any INetCallback methods not
 * overridden here.
 */
package com.netease.epay.sdk.base.qconfig;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

/**
 * 配置查询回调，给 ConfigQuery 用的
 */
public abstract class ConfigQueryNetCallback<T> implements INetCallback<T> {
    @Override
    public T onBodyJson(String bodyJson) {
        // Returns null instead of building a typed result from the raw body string.
        return null;
    }

    @Override
    public void onLaterDeal(FragmentActivity host, NewBaseResponse response) {

        //do nothing
    }

    @Override
    public boolean onSuggestionError(FragmentActivity host, String result, NewBaseResponse newBaseResponse, boolean isFincaneSdk) {
        // Returning false reports that no suggestion error was handled here.
        return false;
    }

    @Override
    public void onRiskBlock(FragmentActivity host, NewBaseResponse response) {

        //do nothing
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    @Override
    public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
        // Logs only when both the response and its retdesc exist; otherwise the failure passes
        // silently.
        if (response != null && response.retdesc != null) {
            LogUtil.e(response.retdesc);
        }
    }

    @Override
    public void onUIChanged(FragmentActivity host, NewBaseResponse response) {
        //do nothing
    }

    @Override
    public JSONObject updateRiskParam(FragmentActivity host, JSONObject originalRiskParam) {
        //do nothing
        return originalRiskParam;
    }

    @Override
    public Class targetResponseClass() {
        // No target response class is named by default.
        return null;
    }

    @Override
    public void onResponseArrived() {
        //do nothing
    }
}
