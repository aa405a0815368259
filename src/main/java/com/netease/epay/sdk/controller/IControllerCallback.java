/*
 * Turns each ControllerResult into a BaseEvent that carries its code, message, activity and obj,
 * then calls exactly one of three abstract handlers, so subclasses react by outcome instead of
 * inspecting the raw result.
 */
package com.netease.epay.sdk.controller;

import android.app.Activity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.error.ErrorConstant;

/**
 * A controller callback split by outcome: the flow went on (success), the user left it, or it
 * stopped with an error.
 */
public abstract class IControllerCallback extends ControllerCallback {

    @Override
    public void dealResult(ControllerResult result) {
        BaseEvent event = new BaseEvent(result.code, result.msg, result.activity);
        event.obj = result.obj;
        if (result.isSuccess) {
            onNext(result.activity, event);
        } else if (ErrorConstant.CUSTOM_CODE.USER_ABORT.getCode().equals(result.code)) {
            onBack(result.activity);
        } else {
            onInterrupted(result.activity, event);
        }
    }

    public abstract void onBack(Activity activity);

    public abstract void onInterrupted(Activity activity, BaseEvent event);

    public abstract void onNext(Activity activity, BaseEvent event);
}
