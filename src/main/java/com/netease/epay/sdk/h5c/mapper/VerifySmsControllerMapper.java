/*
 * Resolves H5 routes for SMS verification under business type 918, in two modes chosen by whether
 * the input has verifySmsScene. With it, the route comes from the local mapping by h5cScene, plus
 * an optional quickPayId and a type derived from the scene. Without it, the parent's URL is used
 * with the order id appended, and the mapping key becomes pay.ecard. getH5cUrl records the mode in
 * a field, so getUrlMappingKey depends on getH5cUrl having run first.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import java.util.Map;

import org.json.JSONObject;

public class VerifySmsControllerMapper extends ControllerUrlMapping {

    /**
     * Set by each getH5cUrl call that passes the business-type and scene checks; it starts false,
     * so the key is pay.ecard until then.
     */
    private boolean verifySmsScene;

    public VerifySmsControllerMapper(String key) {
        super(key);
    }

    @Override
    public JSONObject convert(JSONObject nativeParams) {
        // In verifySmsScene mode the parameters pass through with no callingParam added.
        if (nativeParams.has("verifySmsScene")) {
            return nativeParams;
        }
        JSONObject callingParams = new JSONObject();
        LogicUtil.jsonPut(callingParams, "orderId", BaseData.getBus().orderId);
        // callingParams gets the current order id plus the entries copied from nativeParams.
        LogicUtil.jsonPutAll(callingParams, nativeParams);
        LogicUtil.jsonPut(nativeParams, "callingParam", callingParams);
        return nativeParams;
    }

    @Override
    public String getH5cUrl(JSONObject jsonObject) {
        if (CoreData.biz.type() != 918) {
            return null;
        }
        String scene = jsonObject.optString("h5cScene");
        if (TextUtils.isEmpty(scene)) {
            return null;
        }
        if (jsonObject.has("verifySmsScene")) {
            verifySmsScene = true;
            Map<String, String> routeMapping = getLocalRouteMapping();
            if (routeMapping != null && !routeMapping.isEmpty()) {
                String routePath = routeMapping.get(scene);
                if (TextUtils.isEmpty(routePath)) {
                    // 未配置此场景，无法渲染
                    return routePath;
                }
                String quickPayId = jsonObject.optString("quickPayId");
                if (!TextUtils.isEmpty(quickPayId)) {
                    routePath = LogicUtil.addUrlParam(routePath, "quickPayId", quickPayId);
                }
                // Each of the four known scenes maps to its own type; any other scene falls back
                // to MOBILE_SMS.
                if (TextUtils.equals("verify.userIdentity.mobileSMS", scene)) {
                    routePath = LogicUtil.addUrlParam(routePath, "type", "MOBILE_SMS");
                } else if (TextUtils.equals("verify.userIdentity.mobileVVC", scene)) {
                    routePath = LogicUtil.addUrlParam(routePath, "type", "MOBILE_VVC");
                } else if (TextUtils.equals("verify.userIdentity.quickpaySMS", scene)) {
                    routePath = LogicUtil.addUrlParam(routePath, "type", "QUICK_PAY_SMS");
                } else if (TextUtils.equals("verify.userIdentity.quickpayVVC", scene)) {
                    routePath = LogicUtil.addUrlParam(routePath, "type", "QUICK_PAY_VVC");
                } else {
                    routePath = LogicUtil.addUrlParam(routePath, "type", "MOBILE_SMS");
                }
                return routePath;
            }
            return null;
        }
        // The flag is cleared before super.getH5cUrl runs, so getUrlMappingKey already reports
        // pay.ecard at that point.
        verifySmsScene = false;
        String url = super.getH5cUrl(jsonObject);
        // An empty parent URL is returned as is, without the order id.
        return TextUtils.isEmpty(url) ? url : LogicUtil.addUrlParam(url, "orderId", BaseData.getBus().orderId);
    }

    @Override
    public String getUrlMappingKey() {
        return verifySmsScene ? super.getUrlMappingKey() : "pay.ecard";
    }
}
