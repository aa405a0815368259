/*
 * Passes native parameters through unchanged, and getUrlMappingKey returns pay.passwdFree whatever
 * key the constructor received.
 */
package com.netease.epay.sdk.h5c.mapper;

import androidx.annotation.Keep;

import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import org.json.JSONObject;

public class PasswordFreePayUrlMapper extends ControllerUrlMapping {

    @Keep
    public PasswordFreePayUrlMapper(String key) {
        super(key);
    }

    @Override
    public JSONObject convert(JSONObject nativeParams) {
        return nativeParams;
    }

    @Override
    public String getUrlMappingKey() {
        return "pay.passwdFree";
    }
}
