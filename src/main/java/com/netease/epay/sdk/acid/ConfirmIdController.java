/*
 * Runs the identity confirmation business: the router builds it from the start JSON, start opens
 * PrepareActivity, and the flow's screens find the controller again by its route name to read the
 * uuid and the button text. Any event handed back to deal ends the business through exit.
 */
package com.netease.epay.sdk.acid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.netease.epay.sdk.acid.ui.PrepareActivity;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * "confirmID": the account's identity confirmation (name, ID number, phone). PrepareActivity loads the
 * account's identity and has the short password set, ConfirmIDActivity takes the three factors; the
 * verification's uuid and the last button's text come with the start data.
 */
public class ConfirmIdController extends BaseController {
    private final String uuid;
    private final String btnString;

    @Keep
    public ConfirmIdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // optString with a null default gives null for an absent key, and a null params also
        // leaves both fields null.
        uuid = params != null ? params.optString("uuid", null) : null;
        btnString = params != null ? params.optString("btnString", null) : null;
    }

    public static ConfirmIdController getInstance() {
        return ControllerRouter.getController("confirmID");
    }

    public String getUuid() {
        return uuid;
    }

    public String getBtnString() {
        return btnString;
    }

    @Keep
    @Override
    public void start(Context context) {
        Intent intent = new Intent(context, PrepareActivity.class);
        // A context that is not an activity has no task to start the page into, so startActivity
        // needs the new-task flag there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }
}
