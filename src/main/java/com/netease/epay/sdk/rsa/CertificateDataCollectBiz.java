/*
 * Adds no behaviour of its own: the event name and data provider go unchanged to DataCollectBiz's
 * constructor.
 */
package com.netease.epay.sdk.rsa;

import com.netease.epay.sdk.biz.DataCollectBiz;

/**
 * Reports a step of the certificate's install (CERTIFICATE_VERIFY) to data_collect.htm.
 */
public class CertificateDataCollectBiz extends DataCollectBiz {
    public CertificateDataCollectBiz(String event, DataProvider dataProvider) {
        super(event, dataProvider);
    }
}
