/*
 * Sets the errorCode and errorMsg fields inherited from DataCollectBiz, so the failure is sent
 * along with the data the provider supplies.
 */
package com.netease.epay.sdk.biz;

/**
 * Reports a failed verify step (its error code and message) with the given data, under the
 * payment's biz type.
 */
public class VerifyTrackEventBiz extends BindCardPayDataCollectBiz {
    public VerifyTrackEventBiz(String event, String errorCode, String errorMsg, DataProvider dataProvider) {
        super(event, dataProvider);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
