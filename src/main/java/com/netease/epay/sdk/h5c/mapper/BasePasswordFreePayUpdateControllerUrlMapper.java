/*
 * Maps a password-free payment update request onto the H5 controller. convert nests a
 * calling-parameter object inside the incoming native parameters, holding the pay id and the scene
 * key. getH5cUrl appends the same pay id and scene key as query parameters to the URL the parent
 * class resolves.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import org.json.JSONObject;

public class BasePasswordFreePayUpdateControllerUrlMapper extends ControllerUrlMapping {

    @Keep
    public BasePasswordFreePayUpdateControllerUrlMapper(String urlMappingKey) {
        super(urlMappingKey);
    }

    @Override
    public JSONObject convert(JSONObject nativeParams) {
        JSONObject callingParams = new JSONObject();
        // optString turns a missing passwdFreePayId into an empty string rather than null.
        LogicUtil.jsonPut(callingParams, "passwdFree_passwdFreePayId", nativeParams.optString("passwdFreePayId"));
        LogicUtil.jsonPut(callingParams, "h5cScene", getUrlMappingKey());
        // The scene key is written both into the nested calling parameters and into nativeParams
        // itself, which is mutated and returned rather than copied.
        LogicUtil.jsonPut(nativeParams, "h5cScene", getUrlMappingKey());
        LogicUtil.jsonPut(nativeParams, "callingParam", callingParams);
        return nativeParams;
    }

    @Override
    public String getH5cUrl(JSONObject jsonObject) {
        String baseUrl = super.getH5cUrl(jsonObject);
        // A null or empty base URL is returned as is, with no parameters appended.
        if (!TextUtils.isEmpty(baseUrl)) {
            Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
            builder.appendQueryParameter("passwdFreePayId", jsonObject.optString("passwdFreePayId"));
            builder.appendQueryParameter("h5cScene", getUrlMappingKey());
            return builder.build().toString();
        } else {
            return baseUrl;
        }
    }
}
