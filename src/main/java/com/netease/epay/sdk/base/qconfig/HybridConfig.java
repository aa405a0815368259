/*
 * Loads JavaScript bridge scripts from the config "NEP_SDK_AOS_Hybrid_Config". Only when the
 * "NEJRBridge_js" object has isEnable true are its three Base64 fields decoded into text for the
 * getters. query keeps no cache, so each call runs a new query on a new object. The getters return
 * null when the feature is disabled or absent.
 */
package com.netease.epay.sdk.base.qconfig;

import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class HybridConfig implements IConfigFromJson {

    private String jsBridgeReady;
    private String jsBridge;
    private String v3JsBridge;

    public static HybridConfig query() {
        HybridConfig config = new HybridConfig();
        ConfigQuery.getInstance().queryCfg("NEP_SDK_AOS_Hybrid_Config", config);
        return config;
    }

    public String getJsBridge() {
        return jsBridge;
    }

    public String getJsBridgeReady() {
        return jsBridgeReady;
    }

    public String getV3JsBridge() {
        return v3JsBridge;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        try {
            if (null != json) {
                JSONObject jsonObject = json.optJSONObject("NEJRBridge_js");
                if (null != jsonObject) {
                    // A missing or false isEnable leaves all three scripts null.
                    if (jsonObject.optBoolean("isEnable")) {
                        byte[] readyBR = Base64Wrapper.decode(jsonObject.optString("__bridge__ready__"));
                        jsBridgeReady = new String(readyBR, StandardCharsets.UTF_8);

                        byte[] bizBytes = Base64Wrapper.decode(jsonObject.optString("__bridge__"));
                        jsBridge = new String(bizBytes, StandardCharsets.UTF_8);

                        //v3版本
                        byte[] v3Bytes = Base64Wrapper.decode(jsonObject.optString("__bridge_v3__"));
                        v3JsBridge = new String(v3Bytes);

                    }
                }
            }

        } catch (Exception e) {
            // A decode failure stops the remaining steps: fields already decoded keep their text
            // and later ones stay null, and the object is still returned.
            ExceptionUtil.handleException(e, "EP01F3");
        }
        return this;
    }
}
