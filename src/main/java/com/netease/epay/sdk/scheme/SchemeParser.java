/*
 * Turns an epaysdk scheme string into a SchemeInfo. validate URL-decodes the string, checks the
 * fixed prefix, confirms that the rest is a JSON object and stores that JSON text in schemeJson;
 * parse then maps the stored text onto SchemeInfo, so it relies on validate having just succeeded.
 * Every raw input is reported at level 1 and each rejection at level 3, both under the same error
 * code.
 */
package com.netease.epay.sdk.scheme;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * scheme解析类
 */

public class SchemeParser {
    private static final String SCHEME_PREFIX = "epaysdk://?"; //protocol://host
    private String schemeJson;

    private void uploadSentry(String action, String errorDes, int level) {
        SWBuilder swBuilder = new SWBuilder();
        swBuilder.action(action)
                .errorDes(errorDes)
                .errorCode("FC1812");
        swBuilder.setLevel(level);
        PacManHelper.eat(swBuilder.build());
    }

    /**
     * 参数校验
     * 成功返回true，失败返回false
     */
    //校验scheme格式，是否携带必要参数
    private boolean validate(String scheme) {
        uploadSentry("EPayUEPayScheme", "RawScheme : " + scheme, 1);
        LogUtil.d("RawScheme : " + scheme);

        // 先对scheme做URL解码
        try {
            scheme = Uri.decode(scheme);
        } catch (Exception ie) {
            ie.printStackTrace();
        }

        String errMsg = null;
        if (TextUtils.isEmpty(scheme) || !scheme.startsWith(SCHEME_PREFIX)) {
            errMsg = "schema is not start with " + SCHEME_PREFIX;
        } else {
            String paramStr = scheme.replace(SCHEME_PREFIX, "");
            if (TextUtils.isEmpty(paramStr)) {
                errMsg = "schema parmas is empty";
            } else {
                try {
                    // The parsed object is discarded; building it only proves the text is valid
                    // JSON, and on failure the exception's stack trace becomes the reported
                    // message.
                    JSONObject paramsJson = new JSONObject(paramStr);
                    schemeJson = paramStr;
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    errMsg = Log.getStackTraceString(e);
                }
            }
        }
        uploadSentry("EPayUEPaySchemeException", errMsg, 3);
        return false;
    }

    public SchemeInfo parse(String schemaStr) {
        if (!validate(schemaStr)) {
            return null;
        }

        return SdkGson.toObject(schemeJson, SchemeInfo.class);
    }

}
