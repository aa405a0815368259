/*
 * Holds the verifyPwd options and opens VerifyPwdActivity, which reads them through
 * ControllerRouter to pick the input and the presenter. The page and the presenters report back
 * through deal. deal finishes the reporting activity and ends the controller with the event.
 */
package com.netease.epay.sdk.psw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

import org.json.JSONObject;

/**
 * "verifyPwd" (ControllerJsonBuilder.getVerifyPwdJson): the password kind (1 short, 2 long), who asks
 * (type 1 the SDK itself, 2 a loan, 3 the app), the verification's uuid and, when the caller names
 * one, the request that checks the password ("verify_url_choose").
 */
public class VerifyPwdController extends BaseController {
    /**
     * Any value other than 2 is treated as short, both by the page and by the presenter's pwdType
     * field.
     */
    public final int pwdType;
    public final int type;
    public final String uuid;
    public final String verifyUrl;
    public final String tips;
    /**
     * Whether the short-password page offers "change the verification way" (answered with FC2603).
     */
    public boolean isSupportChangeWay;

    @Keep
    public VerifyPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        pwdType = params.optInt("pwdType", 1);
        type = params.optInt("type", 1);
        uuid = params.optString("uuid", null);
        // The request that startVerify in SdkInnerVerifyPwdBasePresenter calls; validate_pwd.htm
        // unless the caller names another.
        verifyUrl = params.optString("verify_url_choose", "validate_pwd.htm");
        // Passed to the fragment as its tips argument; null when absent.
        tips = params.optString("tips", null);
        isSupportChangeWay = params.optBoolean("isSupportChangeWay", false);
    }

    @Keep
    @Override
    public void start(Context context) {
        Intent intent = new Intent(context, VerifyPwdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        LogicUtil.finishActivity(event.activity);
        exit(event);
    }
}
