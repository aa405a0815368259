/*
 * Holds what every routed step shares: the params it was created with, the caller's callback and
 * the data bus it works on. A step leaves through exit. With a callback, exit removes the
 * controller from the router under the callback's key and hands a ControllerResult to the
 * callback. Without one, it reports success or failure straight to the SDK's caller through
 * ExitUtil.
 */
package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;

import org.json.JSONObject;

/**
 * A business step started by ControllerRouter.route: its params, the caller's callback and its data bus.
 */
public abstract class BaseController {
    protected JSONObject params;
    protected ControllerCallback callback;
    protected CustomerDataBus bus;
    protected String backupBizType;
    BaseController preSameTypeCtrl;

    public BaseController(JSONObject params, ControllerCallback callback) {
        this.params = params;
        this.callback = callback;
        // A bus passed in params under customDataBus is used; anything else, including null
        // params, falls back to the shared BaseData bus.
        Object bus = params != null ? params.opt("customDataBus") : null;
        this.bus = bus instanceof CustomerDataBus ? (CustomerDataBus) bus : BaseData.getBus();
    }

    /**
     * Starts the step; a step does its own work after calling this.
     */
    public void start(Context context) {
    }

    /**
     * Takes the step's result; a step hands it on after calling this.
     */
    public void deal(BaseEvent event) {
    }

    public CustomerDataBus getBus() {
        return bus;
    }

    /**
     * Hands the result to the caller and leaves the router.
     */
    protected void exitByCallBack(ControllerResult result) {
        ControllerCallback cb = callback;
        // The controller is removed before the result is sent, so code run by the callback no
        // longer finds it in the router.
        if (cb != null && cb.getKey() != null) {
            ControllerRouter.removeController(cb.getKey());
        }
        if (cb != null) {
            cb.sendResult(result);
        }
    }

    /**
     * Ends the SDK with the step's result (a step routed without a callback ends the business).
     */
    protected void exitSDK(BaseEvent event) {
        exitSDK(event, null);
    }

    protected void exitSDK(BaseEvent event, String quickPayId) {
        // A null event counts as a failure, with a null code, message and object.
        if (event != null && event.isSuccess) {
            ExitUtil.successCallback(quickPayId, event.obj);
        } else {
            ExitUtil.failCallback(event != null ? event.code : null, event != null ? event.msg : null, event != null ? event.obj : null);
        }
    }

    /**
     * Leaves with the step's result: to the caller's callback, or out of the SDK when routed without one.
     */
    protected void exit(BaseEvent event) {
        if (callback != null) {
            exitByCallBack(new ControllerResult(event));
        } else {
            exitSDK(event);
        }
    }

    public void destroy() {
        onDestroy();
    }

    protected void onDestroy() {
    }
}
