/*
 * Supplies the key and the action class that the base controller uses to set the pay order. The
 * key is the same string PaySequenceUpdateActivity uses when it looks up a controller to hand its
 * result to.
 */
package com.netease.epay.sdk.passwdfreepay;

import androidx.annotation.Keep;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.passwdfreepay.ui.SetPasswdFreePaySequenceAction;

import org.json.JSONObject;

/**
 * "setPasswdFreePaySequence": the order a password-free payment tries its pay methods in.
 */
public class SetPasswdFreePaySequenceController extends BaseSetPasswordFreePayPropController {

    @Keep
    public SetPasswdFreePaySequenceController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    protected String getKey() {
        return "setPasswdFreePaySequence";
    }

    @Override
    protected String getActionClass() {
        return SetPasswdFreePaySequenceAction.class.getCanonicalName();
    }
}
