/*
 * Picks an H5C url only under biz types 911 and 917, by looking up the params' h5cScene in the
 * local route mapping. convert passes the params through unchanged.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import java.util.Map;

import org.json.JSONObject;

/**
 * The fingerprint check served by an H5 page, as the password check is (biz types 911 and 917,
 * the page of the params' scene).
 */
public class VerifyIdentityFingerControllerMapper extends ControllerUrlMapping {

    public VerifyIdentityFingerControllerMapper(String key) {
        super(key);
    }

    @Override
    public String getH5cUrl(JSONObject jsonObject) {
        // Any other biz type, an empty scene, or an empty or null mapping returns null, and a
        // scene absent from the mapping also gives null, so the caller gets no H5C url.
        if (CoreData.biz.type() == 911 || CoreData.biz.type() == 917) {
            String scene = jsonObject.optString("h5cScene");
            if (TextUtils.isEmpty(scene)) {
                return null;
            }
            Map<String, String> routeMapping = getLocalRouteMapping();
            if (routeMapping != null && !routeMapping.isEmpty()) {
                return routeMapping.get(scene);
            }
        }
        return null;
    }

    @Override
    public JSONObject convert(JSONObject nativeParams) {
        return nativeParams;
    }
}
