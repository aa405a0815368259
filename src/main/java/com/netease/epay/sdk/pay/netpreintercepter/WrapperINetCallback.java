/*
 * Adapts an INetCallback to the NetCallback type, so code that expects a NetCallback can drive a
 * callback written against the plainer interface. Each overridden hook except success checks the
 * wrapped callback and delegates to it when present. When it is null, value-returning hooks fall
 * back to the superclass (updateRiskParam instead returns its input), and the void hooks do
 * nothing.
 */
package com.netease.epay.sdk.pay.netpreintercepter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;

import org.json.JSONObject;

/**
 * Forwards every callback to the wrapped INetCallback when one is present.
 */
public class WrapperINetCallback<T> extends NetCallback<T> {
    /**
     * May be null; every delegating method tests it before use, so a wrapper built around null
     * behaves like a plain NetCallback for the value-returning hooks.
     */
    private final INetCallback<T> originalCallback;

    public WrapperINetCallback(INetCallback<T> cb) {
        this.originalCallback = cb;
    }

    @Override
    public Class targetResponseClass() {
        if (originalCallback != null) {
            return originalCallback.targetResponseClass();
        } else {
            return super.targetResponseClass();
        }
    }

    @Override
    public T onBodyJson(String jsonStr) {
        if (originalCallback != null) {
            return originalCallback.onBodyJson(jsonStr);
        } else {
            return super.onBodyJson(jsonStr);
        }
    }

    @Override
    public void success(FragmentActivity host, T body) {

    }

    @Override
    public boolean onSuggestionError(FragmentActivity host, String errTitle, NewBaseResponse response, boolean closeInternal) {
        if (originalCallback != null) {
            return originalCallback.onSuggestionError(host, errTitle, response, closeInternal);
        } else {
            return super.onSuggestionError(host, errTitle, response, closeInternal);
        }
    }

    /**
     * Unlike the value-returning hooks, these void hooks do not call super when there is no
     * wrapped callback, so a null-wrapped instance silently drops risk-block, later-deal,
     * UI-change, unhandled-fail and response-arrived events.
     */
    @Override
    public void onRiskBlock(FragmentActivity host, NewBaseResponse response) {
        if (originalCallback != null) {
            originalCallback.onRiskBlock(host, response);
        }
    }

    @Override
    public void onLaterDeal(FragmentActivity host, NewBaseResponse response) {
        if (originalCallback != null) {
            originalCallback.onLaterDeal(host, response);
        }
    }

    @Override
    public void onUIChanged(FragmentActivity host, NewBaseResponse response) {
        if (originalCallback != null) {
            originalCallback.onUIChanged(host, response);
        }
    }

    @Override
    public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
        if (originalCallback != null) {
            originalCallback.onUnhandledFail(host, response);
        }
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        if (originalCallback != null) {
            return originalCallback.parseFailureBySelf(response);
        } else {
            return super.parseFailureBySelf(response);
        }

    }

    @Override
    public void onResponseArrived() {
        if (originalCallback != null) {
            originalCallback.onResponseArrived();
        }
    }

    /**
     * With no wrapped callback the risk JSON passes through untouched instead of going to the
     * superclass, so callers always get back a non-replaced object in that case.
     */
    @Override
    public JSONObject updateRiskParam(FragmentActivity host, JSONObject riskJson) {
        if (originalCallback != null) {
            return originalCallback.updateRiskParam(host, riskJson);
        } else {
            return riskJson;
        }
    }
}
