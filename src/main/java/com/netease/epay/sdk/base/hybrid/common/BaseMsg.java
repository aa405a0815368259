/*
 * Common base for bridge messages; its JSON constructor reads nothing, so each subclass parses its
 * own fields.
 */
package com.netease.epay.sdk.base.hybrid.common;

import org.json.JSONObject;

/**
 * The data of a bridge call, read from its JSON by the message's own constructor.
 */
public class BaseMsg {

    public BaseMsg() {
    }

    public BaseMsg(JSONObject json) {
    }
}
