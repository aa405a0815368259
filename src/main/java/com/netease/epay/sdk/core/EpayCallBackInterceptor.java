/*
 * Wraps the app's EpayCallBack so that every result is written to the log before it is passed on
 * unchanged.
 */
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.LogUtil;

/**
 * Stands between the SDK and the app's callback: the result is logged, then handed on.
 */
class EpayCallBackInterceptor implements EpayCallBack {
    private final EpayCallBack callBack;

    EpayCallBackInterceptor(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void result(EpayEvent event) {
        LogUtil.i("EpayCallBack", "result: %s", event);
        // A null app callback is allowed: the result is still logged but goes nowhere.
        if (callBack != null) {
            callBack.result(event);
        }
    }
}
