/*
 * json fills the receiver from a JSON value; the implementations here return this.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * A config read from its JSON value (ConfigQuery.queryCfg).
 */
public interface IConfigFromJson {
    IConfigFromJson json(JSONObject json);
}
