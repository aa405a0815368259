/*
 * Opens the phone-change entrance page when the route starts, then closes the route on the first
 * event it is dealt. The page is started without any of the route's parameters.
 */
package com.netease.epay.sdk.rephone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;

import org.json.JSONObject;

/**
 * "modifyPhone": changing the account's protected phone. The entrance asks the server how the user
 * may prove it is them, then the new phone is bound with its SMS code; on success the result's obj is
 * the new phone, masked.
 */
public class ModifyPhoneController extends BaseController {

    @Keep
    public ModifyPhoneController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Keep
    @Override
    public void start(Context context) {
        Intent intent = new Intent(context, ChangePhoneEntranceActivity.class);
        // A context that is not an Activity has no task to stack the page on, and Android's
        // startActivity throws in that case unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        // Every event goes straight to exit, success and failure alike, so the first event dealt
        // ends the route.
        exit(event);
    }
}
