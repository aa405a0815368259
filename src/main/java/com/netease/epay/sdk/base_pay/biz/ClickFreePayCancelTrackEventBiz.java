/*
 * Tracking event subclass that keeps the parent's behaviour but builds its own params.
 */
package com.netease.epay.sdk.base_pay.biz;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The user turned password-free pay down: reported as the click on it is, under its own event.
 */
public class ClickFreePayCancelTrackEventBiz extends ClickFreePayTrackEventBiz {

    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        // Does not call the parent's prepareParams, so only what JsonBuilder builds plus this
        // event name is returned.
        LogicUtil.jsonPut(params, "event", "CLICK_FREE_PAY_CANCEL");
        return params;
    }
}
