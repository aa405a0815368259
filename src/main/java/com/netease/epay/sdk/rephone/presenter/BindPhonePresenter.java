/*
 * Runs the precheck that opens the change-phone flow for the protected phone. startOperation posts
 * query_biz_precheck_list.htm with businessType set to modifyProtectPhone. A valid
 * QueryBizPrecheck result hands its preCheckList to ChangePhoneActivity, while a missing or
 * invalid result is reported to Sentry and returned to the entrance activity as an FC1904 event.
 * Failures also go through the callback: one retcode gets a customer-service dialog, and others,
 * after default handling, are passed back to the activity when it is a transparent page.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.model.QueryBizPrecheck;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;

import org.json.JSONObject;

public class BindPhonePresenter extends AbsPresenter<ChangePhoneEntranceActivity> {

    @Keep
    public BindPhonePresenter(ChangePhoneEntranceActivity activity) {
        super(activity);
    }

    @Override
    boolean validateParam(String... param) {
        // No arguments are needed, so any param, including null, passes.
        return true;
    }

    @Override
    JSONObject extractParam(String... param) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "businessType", "modifyProtectPhone");
        return json;
    }

    @Override
    public void startOperation(String... param) {
        httpRequest("query_biz_precheck_list.htm", extractParam(param), new NetCallback<QueryBizPrecheck>() {
            @Override
            public void success(FragmentActivity host, QueryBizPrecheck result) {
                onPreCheckSuccess(result);
            }

            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                super.onUnhandledFail(host, response);
                // 透明页面时回传错误
                if (activity.transparentPage()) {
                    activity.deal(new BaseEvent(response.retcode, response.retdesc));
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // A 090070 retcode shows the customer-service dialog, and returning true tells the
                // callback that no further failure handling is needed; any other code falls back
                // to the default parsing.
                if (response != null && TextUtils.equals("090070", response.retcode)) {
                    activity.showCustomerServiceDialog(response.retcode, response.retdesc);
                    return true;
                }
                return super.parseFailureBySelf(response);
            }
        });
    }

    private void onPreCheckSuccess(QueryBizPrecheck result) {
        // A null result or one whose validate() is false stops the flow here, so
        // ChangePhoneActivity never starts without a usable preCheckList.
        if(result == null || !result.validate()){
            ExceptionUtil.uploadSentry("EP0029_P");
            activity.deal(new BaseEvent("FC1904", "\u53c2\u6570\u975e\u6cd5"));
            return;
        }
        ChangePhoneActivity.start(activity,result.preCheckList);
    }
}
