/*
 * Reports a failed base verification as a tracking event. The error code and message given at
 * construction are stored for the inherited flow, and the event is tagged BASE_VERIFY with a fixed
 * FAILED result.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class BaseVerifyTrackEventBiz extends TrackEventBiz {

    /**
     * Fills errorCode and errorMsg, which are fields declared on TrackEventBiz.
     */
    public BaseVerifyTrackEventBiz(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public void execute(FragmentActivity fragmentHost, String except) {
        super.execute(fragmentHost, except);
    }


    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "BASE_VERIFY");
        LogicUtil.jsonPut(params, "evenResult", "FAILED");
        return params;
    }

}
