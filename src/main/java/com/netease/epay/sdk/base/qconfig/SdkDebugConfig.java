package com.netease.epay.sdk.base.qconfig;

import com.netease.epay.sdk.base.core.BaseData;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkDebugConfig implements IConfigFromJson {
    private static SdkDebugConfig instance;
    public boolean enableLog = false;
    public int miniprogramType = 0;

    public static SdkDebugConfig query() {
        if (instance != null) return instance;
        // Assigned before queryCfg, so this object is cached no matter how the query turns out.
        instance = new SdkDebugConfig();
        ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_DEBUG_Config", instance);
        return instance;
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        if (json != null) {
            JSONArray pkgList = json.optJSONArray("pkgList");
            if (pkgList != null) {
                boolean hasPkg = false;
                for (int i = 0; i < pkgList.length(); i++) {
                    // An exact string match on the app id. The loop stops at the first hit.
                    if (BaseData.appId.equals(pkgList.optString(i))) {
                        hasPkg = true;
                        break;
                    }
                }
                if (hasPkg) {
                    JSONArray sdkVersionList = json.optJSONArray("sdkVersionList");
                    if (sdkVersionList != null) {
                        boolean hasVersion = false;
                        for (int i = 0; i < sdkVersionList.length(); i++) {
                            if ("7.13.5.0".equals(sdkVersionList.optString(i))) {
                                hasVersion = true;
                                break;
                            }
                        }
                        // Both the package and the version must match; a missing sdkVersionList
                        // leaves both defaults in place.
                        if (hasVersion) {
                            enableLog = json.optBoolean("enableLog");
                            // optInt yields 0 when the key is missing, which equals the default.
                            miniprogramType = json.optInt("miniprogramType");
                        }
                    }
                }
            }
        }
        return this;
    }
}
