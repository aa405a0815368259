/*
 * Starts the quota-raise offer page, and when a result event arrives it passes the event on and
 * closes the page that raised it. Both flags are read once from the start params. A null json or a
 * missing key leaves a flag false.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;

import org.json.JSONObject;

/**
 * "passwdFreePayUpgrade": raising the password-free quota, before a password-free payment or after
 * a payment (isUpgradeAfterPay); useH5cScene shows the offer as the web page of its scene.
 */
public class PasswdFreePayUpgradeController extends BaseController {
    public final boolean isUpgradeAfterPay;
    public final boolean passwordFreePayH5cScene;

    @Keep
    public PasswdFreePayUpgradeController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        isUpgradeAfterPay = json != null && json.optBoolean("isUpgradeAfterPay");
        passwordFreePayH5cScene = json != null && json.optBoolean("useH5cScene");
    }

    @Keep
    @Override
    public void start(Context context) {
        super.start(context);
        PasswdFreePayUpgradeGuideActivity.startActivity(context);
    }

    @Override
    public void deal(BaseEvent event) {
        // exit runs before the page is closed, so the result is handed on even when no activity is
        // attached. The isFinishing check keeps an activity that is already closing from being
        // finished twice.
        exit(event);
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }
}
