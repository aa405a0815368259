/*
 * Sends a risk-control interception to the H5 internal.risk page. convert bundles the intercepted
 * request and the risk response into callingParam, turning the response into JSON through Gson. It
 * stamps the scene key on both objects. getH5cUrl builds the page URL with the current order id
 * only when the caller sets useH5cScene.
 */
package com.netease.epay.sdk.h5c.mapper;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;
import com.netease.epay.sdk.h5c.H5cRouteUtil;

import org.json.JSONObject;

public class RiskControllerUrlMapper extends ControllerUrlMapping {
    public RiskControllerUrlMapper(String urlMappingKey) {
        super(urlMappingKey);
    }

    @Override
    public JSONObject convert(JSONObject nativeParams) {
        JSONObject jsonObject = new JSONObject();
        LogicUtil.jsonPut(jsonObject, "risk_requestParam", nativeParams.opt("interceptedParams"));
        JSONObject riskResponseJson = new JSONObject();
        try {
            // A failed conversion is reported and leaves risk_response as an empty object instead
            // of aborting convert.
            String riskResponseJsonStr = SdkGson.getGson().toJson(nativeParams.opt("response"));
            riskResponseJson = new JSONObject(riskResponseJsonStr);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C81");
        }
        LogicUtil.jsonPut(jsonObject, "risk_response", riskResponseJson);
        LogicUtil.jsonPut(jsonObject, "h5cScene", getUrlMappingKey());

        LogicUtil.jsonPut(nativeParams, "callingParam", jsonObject);
        LogicUtil.jsonPut(nativeParams, "h5cScene", getUrlMappingKey());
        return nativeParams;
    }

    @Override
    public String getH5cUrl(JSONObject jsonObject) {
        boolean useH5cScene = jsonObject.optBoolean("useH5cScene");
        // An absent useH5cScene reads as false, so H5 handling is opt-in.
        if (!useH5cScene) {
            return null;
        }
        // The route is resolved against the current activity for the fixed internal.risk key,
        // while the h5cScene parameter comes from the caller's input.
        String baseUrl = H5cRouteUtil.getH5cUrl(FrameworkActivityManager.getInstance().currentActivity(), "internal.risk");
        baseUrl = LogicUtil.addUrlParam(baseUrl, "orderId", BaseData.getBus().orderId);
        baseUrl = LogicUtil.addUrlParam(baseUrl, "h5cScene", jsonObject.optString("h5cScene"));
        return baseUrl;
    }

    @Override
    public String getUrlMappingKey() {
        return "internal.risk";
    }
}
