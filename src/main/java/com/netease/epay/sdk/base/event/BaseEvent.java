/*
 * Carries the outcome of an SDK step as a result code and message, with success derived from the
 * code, an optional host activity and a payload in obj that no constructor sets, so callers assign
 * it afterwards.
 */
package com.netease.epay.sdk.base.event;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.NewBaseResponse;

public class BaseEvent {
    public String code;
    public String msg;
    public boolean isSuccess;
    public FragmentActivity activity;
    public Object obj;

    public BaseEvent(String code, String msg) {
        this(code, msg, null);
    }

    public BaseEvent(String code, String msg, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        // Success means exactly "000000"; a null or any other code gives false, because the
        // literal's equals is called on the code.
        this.isSuccess = "000000".equals(code);
        this.activity = activity;
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE code) {
        this(code.getCode(), code.getMsg());
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE code, FragmentActivity activity) {
        this(code.getCode(), code.getMsg(), activity);
    }

    /**
     * Maps the response's retcode and retdesc onto code and msg, so the response must not be null.
     */
    public BaseEvent(NewBaseResponse response, FragmentActivity activity) {
        this(response.retcode, response.retdesc, activity);
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", isSuccess=" + isSuccess +
                ", activity=" + activity +
                ", obj=" + obj +
                '}';
    }
}
