/*
 * Config values with built-in defaults, overwritten from the "AOS" object of the given JSON.
 */
package com.netease.epay.sdk.datac.config;

import com.netease.epay.sdk.base.qconfig.IConfigFromJson;

import org.json.JSONObject;

/**
 * The analytics config ("NEP_Loghub_Config", its "AOS" part).
 */
public class DataCollectConfig implements IConfigFromJson {
    public boolean loghubEnable = true;
    public String loghubUrl;
    public boolean batchLoghubEnable = true;
    public int batchSize = 6;

    @Override
    public IConfigFromJson json(JSONObject json) {
        JSONObject aos = json.optJSONObject("AOS");
        // Without an "AOS" object every field keeps its value (enabled, batched, batch of 6), and
        // json returns the settings unchanged.
        if (aos != null) {
            // Each opt call falls back to the current value, so a missing key keeps it; loghubUrl
            // stays null when it was never set.
            loghubEnable = aos.optBoolean("loghubEnable", loghubEnable);
            loghubUrl = aos.optString("loghubUrl", loghubUrl);
            batchLoghubEnable = aos.optBoolean("batchLoghubEnable", batchLoghubEnable);
            batchSize = aos.optInt("batchSize", batchSize);
        }
        return this;
    }
}
