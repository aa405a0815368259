/*
 * Opens H5TransferActivity with the url from the route parameters. The first event it is dealt
 * ends the route.
 */
package com.netease.epay.sdk.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;

import org.json.JSONObject;

/**
 * "h5router" (ControllerJsonBuilder.getOpenH5Json): an outer link is checked with the server and
 * opened by H5TransferActivity; its one result ends the route.
 */
public class H5RouterController extends BaseController {

    @Keep
    public H5RouterController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Keep
    @Override
    public void start(Context context) {
        Intent intent = new Intent(context, H5TransferActivity.class);
        // A missing url key gives null rather than an empty string, because of the explicit
        // fallback.
        intent.putExtra("url", params.optString("url", null));
        // Android's startActivity throws for a context that is not an Activity unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        // Every event goes straight to exit, with no check on whether it succeeded.
        exit(event);
    }
}
