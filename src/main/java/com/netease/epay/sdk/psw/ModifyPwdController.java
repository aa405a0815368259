/*
 * Runs the modify-password flow: start opens ModifyPwdActivity, and deal ends the flow with the
 * outcome of the event.
 */
package com.netease.epay.sdk.psw;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.psw.modifypwd.ModifyPwdActivity;

import org.json.JSONObject;

public class ModifyPwdController extends BaseController {

    @Keep
    public ModifyPwdController(JSONObject functionCfg, ControllerCallback callback) {
        // The callback may be null, and deal picks its exit path on that.
        super(functionCfg, callback);
    }

    @Override
    public void deal(BaseEvent event) {
        // Without a callback the SDK exits with the whole event; otherwise only the event's code
        // and message reach the callback.
        if (callback == null) {
            exitSDK(event);
        } else {
            ControllerResult result = new ControllerResult(event.code, event.msg);
            exitByCallBack(result);
        }
    }

    @Override
    @Keep
    public void start(Context context) {
        Intent intent = new Intent(context, ModifyPwdActivity.class);
        context.startActivity(intent);
    }
}
