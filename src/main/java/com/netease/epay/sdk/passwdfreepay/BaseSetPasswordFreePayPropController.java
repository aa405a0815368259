/*
 * Shared start and end for the password-free setting controllers: subclasses supply a route key
 * and an action class, start opens the common entrance activity with them and a fresh random id,
 * and deal reports the event and then closes its activity.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;

import org.json.JSONObject;

import java.util.UUID;

/**
 * A setting of a password-free payment (ControllerJsonBuilder.getSetPasswdFreePaySequenceJson): its
 * info is asked for first (PreFetchPasswdFreePayInfoAction), then the setting's page opens.
 */
public abstract class BaseSetPasswordFreePayPropController extends BaseController {
    public final String passwdFreePayId;

    public BaseSetPasswordFreePayPropController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // An absent key gives an empty string, and only a null JSON gives null.
        passwdFreePayId = json != null ? json.optString("passwdFreePayId") : null;
    }

    /**
     * The route key (the page's controller action) and the action that asks for the info.
     */
    protected abstract String getKey();

    protected abstract String getActionClass();

    @Override
    public void start(Context context) {
        // The base start runs first, so the base controller's own setup is done before the page
        // opens.
        super.start(context);
        // A new random UUID is made on every start, so no two starts share an id.
        CommonEntranceActivity.start(context, getKey(), getActionClass(), UUID.randomUUID().toString());
    }

    @Override
    public void deal(BaseEvent event) {
        // exit runs before finish, so the result goes out while the activity still exists, and the
        // isFinishing check keeps an activity that is already closing from being finished twice.
        exit(event);
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }
}
