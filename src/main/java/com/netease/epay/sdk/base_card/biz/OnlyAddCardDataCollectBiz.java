/*
 * A DataCollectBiz for the add-card flow that passes its event and data provider up unchanged and
 * only swaps the biz type.
 */
package com.netease.epay.sdk.base_card.biz;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.biz.DataCollectBiz;

/**
 * Reports a step of the add-card flow, under the flow's card-binding biz type.
 */
public class OnlyAddCardDataCollectBiz extends DataCollectBiz {
    public OnlyAddCardDataCollectBiz(String event, DataProvider dataProvider) {
        super(event, dataProvider);
    }

    @Override
    protected String getBizType() {
        // Read from CoreData.biz on each call, not fixed at construction.
        return CoreData.biz.getBindCardEpayBizType();
    }
}
