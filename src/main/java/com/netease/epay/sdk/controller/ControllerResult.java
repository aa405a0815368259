/*
 * Carries the outcome of a controller call as a code and message, derives the success flag from
 * the code, and can also hold an activity, extra JSON parameters or any payload, built either from
 * raw values or from an event.
 */
package com.netease.epay.sdk.controller;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;

import org.json.JSONObject;

public class ControllerResult {

    /**
     * Only this exact code sets isSuccess; any other code, including null, counts as failure.
     */
    public static final String SUCCESS = "000000";

    public String code;

    public String msg;

    public boolean isSuccess;

    public FragmentActivity activity;

    public JSONObject otherParams;

    public Object obj;

    public ControllerResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
        // Calling equals on the constant makes a null code give false instead of throwing.
        this.isSuccess = SUCCESS.equals(code);
    }

    public ControllerResult(String code, String msg, JSONObject otherParams, FragmentActivity activity) {
        this(code, msg);
        this.activity = activity;
        this.otherParams = otherParams;
    }

    /**
     * Copies code, message, activity and payload from the event, while otherParams stays null.
     */
    public ControllerResult(BaseEvent postEventResult) {
        this(postEventResult.code, postEventResult.msg);
        this.activity = postEventResult.activity;
        this.obj = postEventResult.obj;
    }

    @Override
    public String toString() {
        return "ControllerResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", isSuccess=" + isSuccess +
                ", activity=" + activity +
                ", otherParams=" + otherParams +
                ", obj=" + obj +
                '}';
    }
}
