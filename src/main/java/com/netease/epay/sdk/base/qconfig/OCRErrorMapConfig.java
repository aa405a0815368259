/*
 * Loads the OCR error-code message table through ConfigQuery, which hands it to json to store in
 * messages. When nothing was stored, query parses the built-in default string instead.
 * getErrorMessage then looks codes up in whichever table was kept.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * The message shown for each bank-card OCR error code, from the config
 * "EP_SDK_AOS_OCR_Error_Map_Config" (the built-in table when the config holds none).
 */
public class OCRErrorMapConfig implements IConfigFromJson {
    private JSONObject messages;

    public static OCRErrorMapConfig query() {
        OCRErrorMapConfig config = new OCRErrorMapConfig();
        ConfigQuery.getInstance().queryCfg(ConfigConstants.KEY_SDK_AOS_OCR_ERROR_MAP_CONFIG, config);
        // messages stays null when queryCfg never called json; if the default string also fails to
        // parse, it stays null and every lookup returns null.
        if (config.messages == null) {
            try {
                config.json(new JSONObject(ConfigConstants.SDK_AOS_OCR_ERROR_MAP_CONFIG_DEFAULT));
            } catch (Exception ignored) {
            }
        }
        return config;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        messages = json;
        return this;
    }

    /**
     * The code's message; null for a code the table does not hold.
     */
    public String getErrorMessage(String code) {
        // optString with a null fallback returns null for an absent key, not an empty string.
        return messages != null && code != null ? messages.optString(code, null) : null;
    }
}
