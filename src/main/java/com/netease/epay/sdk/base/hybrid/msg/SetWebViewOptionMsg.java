/*
 * Parsed form of the page's request for its web view's title and left buttons.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * The page asks its web view for a title and whether to hide the left buttons.
 */
public class SetWebViewOptionMsg extends BaseMsg {
    public String title;
    public boolean hideLeftBtns;

    public SetWebViewOptionMsg(JSONObject json) {
        if (json != null) {
            // An absent title stays null, so callers can tell no title from an empty one; an
            // absent flag reads as false.
            title = json.optString("title", null);
            hideLeftBtns = json.optBoolean("hideLeftBtns");
        }
    }
}
