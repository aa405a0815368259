/*
 * Answers a page request for device and environment data. It builds one JSON object and returns it
 * with code 0 through the callback. Static SDK state comes from BaseData (risk info, device id,
 * fingerprint), package data from the Context, and size and density from the WebView. Fields whose
 * source is null are skipped, except two: antiInfo falls back to an empty string, and deviceUUID
 * is always put.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

public class GetDeviceInfoHandler extends FinanceHandler<BaseMsg> {

    @Override
    protected BaseMsg buildMsgFromJson(JSONObject data) {
        // Returning null is harmless because handleRequest never reads msg for this command.
        return null;//此方法无传参
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, JsCallback callback) {

        FinanceRep rep = FinanceRep.createRep(0, command);

        JSONObject result = new JSONObject();


        JSONObject riskInfo = BaseData.riskInfo;
        if (riskInfo != null) {
            // Risk info is sent as serialized JSON text, not as a nested object, so the page must
            // parse it again.
            LogicUtil.jsonPut(result, "antiInfo",riskInfo.toString());
        } else {
            //无风控信息
            LogicUtil.jsonPut(result, "antiInfo", "");
        }
        // Strips the platform prefix, so "android7.13.5" is sent as "7.13.5".
        LogicUtil.jsonPut(result, "sdkVersion", "android7.13.5".replace("android", ""));
        LogicUtil.jsonPut(result, "sysVersion", String.valueOf(Build.VERSION.SDK_INT));

        if (context != null) {
            LogicUtil.jsonPut(result, "appId",  context.getPackageName());
            LogicUtil.jsonPut(result, "appVersion",  AppUtils.getAppVersionCode(context.getPackageName(), context));
        }

        String modelName = BaseConstants.PHONE_MODEL_NAME;
        LogicUtil.jsonPut(result, "model",  modelName);
        LogicUtil.jsonPut(result, "modelDesc",  modelName);

        if (webView != null) {
            // Measured sizes are in pixels and are 0 if the view has not been measured yet. The
            // density sent as scale lets the page turn them into dp.
            LogicUtil.jsonPut(result, "width",  String.valueOf(webView.getMeasuredWidth()));
            LogicUtil.jsonPut(result, "height",  String.valueOf(webView.getMeasuredHeight()));
            LogicUtil.jsonPut(result, "scale", String.valueOf(webView.getResources().getDisplayMetrics().density));
        }

        LogicUtil.jsonPut(result, "deviceUUID", BaseData.deviceId);

        JSONObject newFp = BaseData.newFp;
        if (newFp != null) {
            // Like antiInfo, the fingerprint is sent as JSON text, but the key is left out
            // entirely when BaseData.newFp is null.
            LogicUtil.jsonPut(result, "newFingerprint", newFp.toString());
        }

        // The result must be attached before confirm, since confirm sends the response as it
        // stands.
        rep.result = result;
        callback.confirm(rep);
    }
}
