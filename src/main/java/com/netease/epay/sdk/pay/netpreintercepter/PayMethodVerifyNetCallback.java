/*
 * Network callback given to the pay-method verification interceptor, where only updateRiskParam
 * has a body: it fills in the parameters sent to the risk route. Every other method here is empty
 * or returns null or false, so responses and failures passed to it are dropped.
 */
package com.netease.epay.sdk.pay.netpreintercepter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;

import org.json.JSONObject;

/**
 * @name PayMethodVerifyNetCallback
 * @description 支付合并试验-支付方式校验网络回调
 **/
public class PayMethodVerifyNetCallback extends AbsNetCallback {

    @Override
    public Object onBodyJson(String bodyStr) {
        return null;
    }

    @Override
    public Class targetResponseClass() {
        return null;
    }

    @Override
    public void success(FragmentActivity fragmentHost, Object obj) {

    }

    @Override
    public void onResponseArrived() {

    }

    @Override
    public boolean onSuggestionError(FragmentActivity fragmentHost, String s, NewBaseResponse newBaseResponse, boolean b) {
        return false;
    }

    @Override
    public void onUnhandledFail(FragmentActivity fragmentHost, NewBaseResponse newBaseResponse) {

    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
        return false;
    }

    @Override
    public void onLaterDeal(FragmentActivity fragHost, NewBaseResponse res) {

    }

    /**
     * Adds fixed verification settings to the given risk parameters in place and returns that same
     * object; a null input instead gets a new empty object with none of these settings.
     */
    @Override
    public JSONObject updateRiskParam(FragmentActivity fragmentHost, JSONObject intercepted) {
        if (intercepted == null) {
            return new JSONObject();
        }
        // The cast assumes any "response" entry is a NewBaseResponse; without one, both flags and
        // the later allowSwitchVerifyItem2FaceDetect entry are left out.
        NewBaseResponse response = (NewBaseResponse) intercepted.opt("response");
        if (response != null) {
            response.allowSwitchVerifyItem2FaceDetect = true;
            response.riskFromVerify = true;
        }
        // A fresh object is created and attached to intercepted when "interceptedParams" is missing.
        JSONObject interceptParams = intercepted.optJSONObject("interceptedParams");
        if (interceptParams == null) {
            interceptParams = new JSONObject();
            LogicUtil.jsonPut(intercepted, "interceptedParams", interceptParams);
        }
        LogicUtil.jsonPut(interceptParams, "encryptType", "RSA2");
        LogicUtil.jsonPut(interceptParams, "payMethod", "newQuickPay");
        LogicUtil.jsonPut(interceptParams, "scene", "base_verify");
        //verifyItem则体现了当前要传给风控我们选了哪种验证
        LogicUtil.jsonPut(interceptParams, "authCodeType", interceptParams.optString("verifyItem"));
        if (response != null) {
            // Always true here, because the flag was set above on the same response.
            LogicUtil.jsonPut(interceptParams, "allowSwitchVerifyItem2FaceDetect", response.allowSwitchVerifyItem2FaceDetect);
        }
        // Taken from the shared PayData state and added only when that display info exists.
        if (PayData.biometricsDisplayInfo != null) {
            JSONObject subParams = new JSONObject();
            LogicUtil.jsonPut(subParams, "biometricsSwitch", PayData.biometricsDisplayInfo.defaultStatus);
            LogicUtil.jsonPut(subParams, "biometricsType", PayData.biometricsDisplayInfo.biometricsType);
            LogicUtil.jsonPut(interceptParams, "operateBiometrics", subParams);
        }
        return intercepted;
    }

    @Override
    public void onRiskBlock(FragmentActivity fragHost, NewBaseResponse res) {

    }

    @Override
    public void onUIChanged(FragmentActivity fragHost, NewBaseResponse res) {

    }
}
