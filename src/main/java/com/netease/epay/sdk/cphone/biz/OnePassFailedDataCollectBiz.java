/*
 * A DataCollectBiz for the failed one-pass check; the event name and data provider go straight to
 * the parent.
 */
package com.netease.epay.sdk.cphone.biz;

import com.netease.epay.sdk.biz.DataCollectBiz;

/**
 * Reports a failed one-pass phone check (VERIFY) to data_collect.htm.
 */
public class OnePassFailedDataCollectBiz extends DataCollectBiz {
    public OnePassFailedDataCollectBiz(String event, DataProvider dataProvider) {
        super(event, dataProvider);
    }
}
