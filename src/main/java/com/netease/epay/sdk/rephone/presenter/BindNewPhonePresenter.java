/*
 * Checks that the protected phone may be changed to a new number. It then sends an SMS to that
 * number and opens the verification screen. startOperation chains two calls from the base
 * presenter: first a validate_allow_operate_business.htm request built by extractParam, then, on
 * its success, sendSms for param[0]. VerifyPhoneActivity starts with the phone and uuid only when
 * both calls succeed.
 */
package com.netease.epay.sdk.rephone.presenter;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

import org.json.JSONObject;

public class BindNewPhonePresenter extends AbsPresenter<BindNewPhoneActivity> {

    @Keep
    public BindNewPhonePresenter(BindNewPhoneActivity activity) {
        super(activity);
    }

    @Override
    boolean validateParam(String... param) {
        // Exactly two values are required, the phone number and then the uuid; any other count, or
        // null, makes startOperation return without a request.
        return param != null && param.length == 2;
    }

    @Override
    JSONObject extractParam(String... param) {
        JSONObject json = new JsonBuilder().build();
        // Only param[0] goes into the request; param[1], the uuid, is carried forward to
        // VerifyPhoneActivity instead.
        LogicUtil.jsonPut(json, "phoneNo", param[0]);
        LogicUtil.jsonPut(json, "businessType", "modifyProtectPhone");
        return json;
    }

    /**
     * @param param param[0] 手机号 param[1]验证新号所需uuid
     */
    @Override
    public void startOperation(final String... param) {
        if (!validateParam(param))
            return;

        httpRequest("validate_allow_operate_business.htm", extractParam(param),
                new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity host, Object result) {
                        sendSms(param[0], new NetCallback() {
                            @Override
                            public void success(FragmentActivity host, Object result) {
                                VerifyPhoneActivity.start(activity, param[0], param[1]);
                            }
                        });
                    }
                });
    }
}
