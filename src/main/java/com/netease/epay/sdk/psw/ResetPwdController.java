/*
 * Routes a reset-password request. start either chains to the setPwd controller and relays its
 * result through deal, or opens ForgetPwdActivity, which reports back through deal. deal finishes
 * ForgetPwdActivity when that page raised the event, then ends this controller with the event.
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
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.find.ForgetPwdActivity;

import org.json.JSONObject;

/**
 * "resetPwd" (ControllerJsonBuilder.getResetPwdJson): type 1 finds a forgotten password back
 * (ForgetPwdActivity), type 2 sets one for an account that has none ("setPwd"); the scene names the
 * business the SMS code is sent for.
 */
public class ResetPwdController extends BaseController {
    /**
     * Defaults to 1; any value other than 2 takes the forgotten-password path.
     */
    private final int type;
    private final String scene;

    @Keep
    public ResetPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        type = params.optInt("type", 1);
        // Null when absent, so getBusinessType may return null.
        scene = params.optString("scene", null);
    }

    public String getBusinessType() {
        return scene;
    }

    @Keep
    @Override
    public void start(Context context) {
        if (type == 2) {
            // The setPwd result is turned into a BaseEvent and goes through deal, the same as the
            // forgotten-password path.
            ControllerRouter.route("setPwd", context, ControllerJsonBuilder.getSetPwdJson(false, false), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    deal(new BaseEvent(result.code, result.msg, result.activity));
                }
            });
            return;
        }
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        // An activity started from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        // Only ForgetPwdActivity is finished here. An event from the setPwd chain carries the set
        // page, which SetShortPwdController.deal has already finished.
        if (event.activity instanceof ForgetPwdActivity) {
            LogicUtil.finishActivity(event.activity);
        }
        exit(event);
    }
}
