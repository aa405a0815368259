/*
 * Reports errors passed in by the stability monitor: each one is logged and sent as a
 * data-collection event tagged with TAG and errorType "unknown". Each instance uploads only its
 * first three errors.
 */
package com.netease.epay.sdk.stable;

import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.datac.ExpandWatch;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import stability.monitor.runtime.collect.core.ErrorDisposer;

import java.util.List;

public class DefaultEpayDisposer implements ErrorDisposer {

    private static final int COUNT_MAX = 3;
    protected String TAG = "epaySdkErrorrelease";
    private int count = 0;

    @Override
    public void foundCareList(List<String> list) {

    }

    @Override
    public void dispose(String str, Object object) {
        // count lives on the instance, so a new disposer starts again at zero; after three
        // uploads, further errors are dropped without any log.
        if(count<COUNT_MAX){
            uploadSentry("unknown", str);
            count++;
        }

    }

    protected void uploadSentry(String errorType, String errorDes) {
        LogUtil.d(TAG, errorDes);
        ExpandWatch.ExpandBuilder expandBuilder = new ExpandWatch.ExpandBuilder();
        expandBuilder.action(TAG).errorDes(errorDes);
        expandBuilder.expand("errorType", errorType);
        PacManHelper.eat(expandBuilder.build());
    }

}
