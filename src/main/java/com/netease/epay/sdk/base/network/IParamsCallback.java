/*
 * EpayNetRequest.getParams calls this only while its own params are still null.
 */
package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * Gives a request's params when it is sent.
 */
public interface IParamsCallback {
    JSONObject getJsonObject();
}
