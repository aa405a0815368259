/*
 * Holds the general switches as the raw JSONObject that json stores unchanged; readers parse the
 * fields themselves.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * The SDK's general switches ("epaysdk_aos_configs_json"), kept as their JSON.
 */
public class SdkDmConfigs implements IConfigFromJson {
    public JSONObject configs;

    @Override
    public IConfigFromJson json(JSONObject json) {
        configs = json;
        return this;
    }
}
