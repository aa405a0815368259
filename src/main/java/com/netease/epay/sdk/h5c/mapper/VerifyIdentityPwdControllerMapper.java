/*
 * Resolves the H5 route for password identity verification, only for business types 911 and 917;
 * convert passes parameters through unchanged.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import java.util.Map;

import org.json.JSONObject;

public class VerifyIdentityPwdControllerMapper extends ControllerUrlMapping {

    public VerifyIdentityPwdControllerMapper(String key) {
        super(key);
    }

    @Override
    public String getH5cUrl(JSONObject jsonObject) {
        // Every other business type returns null, so this mapper renders nothing outside those
        // two.
        if (CoreData.biz.type() == 911 || CoreData.biz.type() == 917) {
            String scene = jsonObject.optString("h5cScene");
            if (TextUtils.isEmpty(scene)) {
                return null;
            }
            Map<String, String> routeMapping = getLocalRouteMapping();
            if (routeMapping != null && !routeMapping.isEmpty()) {
                // The route is looked up by the caller's h5cScene; a null or empty mapping also
                // yields null.
                String routePath = routeMapping.get(scene);
                if (TextUtils.isEmpty(routePath)) {
                    // 未配置此场景，无法渲染
                    return routePath;
                }
                // A missing pwdType counts as 1 and adds type=SHORT_PAY_PASSWORD. A value of 2
                // adds type=PAY_PASSWORD, and any other value leaves the path without a type.
                int pwdType = jsonObject.optInt("pwdType", 1);
                if (pwdType == 1) {
                    routePath = LogicUtil.addUrlParam(routePath, "type", "SHORT_PAY_PASSWORD");
                } else if (pwdType == 2) {
                    routePath = LogicUtil.addUrlParam(routePath, "type", "PAY_PASSWORD");
                }
                return routePath;
            }
        }
        return null;
    }

    @Override
    public JSONObject convert(JSONObject nativeParams) {
        return nativeParams;
    }
}
