/*
 * Holds the setPwd options read from params and opens SetShortPwdActivity, which reads them back
 * through ControllerRouter. deal always finishes the reporting activity first. It then hands a
 * JSONObject payload to the caller's callback as a ControllerResult, or otherwise ends through
 * exit.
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
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.psw.setpwd.SetShortPwdActivity;

import org.json.JSONObject;

/**
 * "setPwd" (ControllerJsonBuilder.getSetPwdJson): the new short password is typed twice. With
 * isNeedActivity the caller sets it itself and gets it back encoded ("psw"); otherwise the page sets
 * it with the server.
 */
public class SetShortPwdController extends BaseController {
    /**
     * When true, SetShortPwdActivity returns the encoded password instead of sending it to
     * set_short_pay_pwd.htm.
     */
    public final boolean isNeedActivity;
    public final boolean isReset;
    public final String uuid;

    @Keep
    public SetShortPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        isNeedActivity = params.optBoolean("isNeedActivity", false);
        isReset = params.optBoolean("isReset", false);
        // Sent as uuid in the set request; null when absent.
        uuid = params.optString("uuid", null);
    }

    @Keep
    @Override
    public void start(Context context) {
        Intent intent = new Intent(context, SetShortPwdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        LogicUtil.finishActivity(event.activity);
        // On the page shown, only the isNeedActivity path puts a JSONObject in obj, so an abort or
        // a password set with the server goes through exit even when there is a callback.
        if (callback != null && event.obj instanceof JSONObject) {
            exitByCallBack(new ControllerResult(event.code, event.msg, (JSONObject) event.obj, event.activity));
        } else {
            exit(event);
        }
    }
}
