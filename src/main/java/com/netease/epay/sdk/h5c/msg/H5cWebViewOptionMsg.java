/*
 * Reads the title bar settings the page asks for from its JSON into public fields.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * The title bar an H5C page asks for.
 */
public class H5cWebViewOptionMsg extends BaseMsg {
    public boolean visible;
    public boolean showBack;
    public boolean showClose;
    public String title;

    public H5cWebViewOptionMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        // When keys are absent the bar and its back button default to shown and close to hidden,
        // but a null JSON leaves all three false, the Java field defaults.
        visible = json.optBoolean("visible", true);
        showBack = json.optBoolean("showBack", true);
        showClose = json.optBoolean("showClose");
        title = json.optString("title");
    }
}
