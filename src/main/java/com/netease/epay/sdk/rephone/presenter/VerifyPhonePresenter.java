/*
 * Submits the SMS code that changes the protected phone to the new number, then reports the
 * outcome to VerifyPhoneActivity. startOperation takes the code, new phone and uuid and sends them
 * to modify_security_phone.htm through extractParam. On success it delivers a 000000 event that
 * carries the formatted new number. One failure retcode is handled here with a toast and by
 * unwinding the activity stack relative to ChangePhoneActivity.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

import org.json.JSONObject;

public class VerifyPhonePresenter extends AbsPresenter<VerifyPhoneActivity> {

    @Keep
    public VerifyPhonePresenter(VerifyPhoneActivity activity) {
        super(activity);
    }

    @Override
    boolean validateParam(String... param) {
        // Exactly three values are required, in the order code, phone, uuid; otherwise no request
        // is made.
        return param != null && param.length == 3;
    }

    @Override
    JSONObject extractParam(String... param) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "phoneAuthCode", param[0]);
        LogicUtil.jsonPut(json, "phoneNo", param[1]);
        // checkUuid ties this request to the uuid created when identity verification started.
        LogicUtil.jsonPut(json, "checkUuid", param[2]);
        return json;
    }

    /**
     * @param param param[0] 验证码 param[1]新手机号 param[2]uuid
     */
    @Override
    public void startOperation(final String... param) {
        if (!validateParam(param))
            return;

        httpRequest("modify_security_phone.htm", extractParam(param), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity host, Object result) {
                activity.deal(successEvent(LogicUtil.formatPhoneNumber(param[1])));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if (response != null && TextUtils.equals("090087", response.retcode)) {
                    toastResponse(response);
                    // After the toast, the stack is unwound relative to ChangePhoneActivity, and
                    // returning true keeps the default failure handling from also running.
                    FrameworkActivityManager.getInstance().popAndFinishAboveAndWithoutClass(ChangePhoneActivity.class);
                    return true;
                }
                return super.parseFailureBySelf(response);
            }
        });

    }

    /**
     * The retcode 000000 marks success to the activity, and obj carries the formatted phone number
     * that startOperation passes in.
     */
    private BaseEvent successEvent(String newPhoneEnc) {
        BaseEvent event = new BaseEvent("000000", null);
        event.obj = newPhoneEnc;
        return event;
    }

}
