package com.netease.epay.sdk.base.simpleimpl;

import androidx.fragment.app.e_2;

import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;

import org.json.JSONObject;

/**
 * INetCallback的默认空实现
 * @param <T> 解析body为哪个实体类
 */
public class BaseNetCallBack<T> implements INetCallback<T> {
    /**
     * Subclasses override only the hooks they need. Every default reports nothing handled and
     * keeps the input.
     */
    public BaseNetCallBack() {
    }

    @Override
    public Class targetResponseClass() {
        // Null means no target class is given for parsing the body.
        return null;
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        // False leaves failure handling to the caller.
        return false;
    }

    @Override
    public JSONObject updateRiskParam(e_2 host, JSONObject riskParam){
        // Passes the risk parameters through unchanged.
        return riskParam;
    }

    @Override
    public T onBodyJson(String bodyJson) {
        return null;
    }

    @Override
    public void success(e_2 host, T t) {
    }

    @Override
    public void onUnhandledFail(e_2 host, NewBaseResponse response) {
    }

    @Override
    public boolean onSuggestionError(e_2 host, String suggestion, NewBaseResponse response, boolean isPopo) {
        // False means the suggestion error was not consumed here.
        return false;
    }

    @Override
    public void onUIChanged(e_2 host, NewBaseResponse response) {
    }

    @Override
    public void onLaterDeal(e_2 host, NewBaseResponse response) {
    }

    @Override
    public void onResponseArrived() {
    }

    @Override
    public void onRiskBlock(e_2 host, NewBaseResponse response) {
    }
}
