/*
 * Supplies an INetCallback whose methods all do nothing, so callers can subclass it and override
 * only the hooks they need. Every method returns null, false, or its argument unchanged.
 */
package com.netease.epay.sdk.base.simpleimpl;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;

import org.json.JSONObject;

/**
 * INetCallback的默认空实现
 * @param <T> 解析body为哪个实体类
 */
public class BaseNetCallBack<T> implements INetCallback<T> {
    public BaseNetCallBack() {
    }

    @Override
    public Class targetResponseClass() {
        // Null means no response class is set.
        return null;
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    @Override
    public JSONObject updateRiskParam(FragmentActivity host, JSONObject riskParam){
        // Passes the same riskParam object back, unchanged.
        return riskParam;
    }

    @Override
    public T onBodyJson(String bodyJson) {
        return null;
    }

    @Override
    public void success(FragmentActivity host, T t) {
    }

    @Override
    public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
    }

    @Override
    public boolean onSuggestionError(FragmentActivity host, String suggestion, NewBaseResponse response, boolean isPopo) {
        // Returns false here as well, like parseFailureBySelf.
        return false;
    }

    @Override
    public void onUIChanged(FragmentActivity host, NewBaseResponse response) {
    }

    @Override
    public void onLaterDeal(FragmentActivity host, NewBaseResponse response) {
    }

    @Override
    public void onResponseArrived() {
    }

    @Override
    public void onRiskBlock(FragmentActivity host, NewBaseResponse response) {
    }
}
