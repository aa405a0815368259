/*
 * Supplies the key and the action class that the base controller uses to set the password-free
 * limit. The key is the same string PayLimitUpdateActivity uses when it looks up a controller to
 * hand its result to.
 */
package com.netease.epay.sdk.passwdfreepay;

import androidx.annotation.Keep;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.passwdfreepay.ui.SetPasswdFreePayLimitAction;

import org.json.JSONObject;

/**
 * "setPasswdFreePayLimit": the limit of a password-free payment.
 */
public class SetPasswdFreePayLimitController extends BaseSetPasswordFreePayPropController {

    @Keep
    public SetPasswdFreePayLimitController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    protected String getKey() {
        return "setPasswdFreePayLimit";
    }

    @Override
    protected String getActionClass() {
        return SetPasswdFreePayLimitAction.class.getCanonicalName();
    }
}
