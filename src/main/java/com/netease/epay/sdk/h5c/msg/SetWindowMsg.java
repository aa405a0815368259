/*
 * Reads the window's status bar style and background color, and either stays null when its key is
 * absent, so absence can be told apart from an empty value.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class SetWindowMsg extends BaseMsg {
    public String statusBarStyle;
    public String backgroundColor;

    public SetWindowMsg(JSONObject json) {
        if (json == null) {
            return;
        }
        statusBarStyle = json.optString("statusBarStyle", null);
        backgroundColor = json.optString("backgroundColor", null);
    }
}
