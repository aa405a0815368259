/*
 * Overrides only the biz type that the base DataCollectBiz reports with, taking it from
 * CoreData.biz so the event is filed under the current business.
 */
package com.netease.epay.sdk.biz;

import com.netease.epay.sdk.base.core.CoreData;

/**
 * Reports a step of adding a card while paying (or its verification), under the payment's biz
 * type.
 */
public class BindCardPayDataCollectBiz extends DataCollectBiz {
    public BindCardPayDataCollectBiz(String event, DataProvider dataProvider) {
        super(event, dataProvider);
    }

    @Override
    protected String getBizType() {
        return CoreData.biz.getEpayNetReqVal(false);
    }
}
