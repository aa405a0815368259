/*
 * Runs device registration for the controller router, configured from a JSON object. start either
 * opens RegisterActivity, which sends the request and reports back through deal, or, when no UI is
 * wanted, sends RegisterDeviceRequest directly and reports through registerCallback. Both paths
 * end in exitByCallBack with a ControllerResult, where success carries the code "000000". A failed
 * event passed to deal goes to Constants.EXIT_CALLBACK instead of exitByCallBack.
 */
package com.netease.epay.sdk.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.epay.sdk.Constants;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegisterController extends BaseController {
    /**
     * Used only on the path without UI; on success the bus is placed in result.obj so the caller
     * gets it back.
     */
    private RegisterDeviceRequest.RegisterResponseCallback registerCallback = new RegisterDeviceRequest.RegisterResponseCallback() {
        @Override
        public void registerFail(NewBaseResponse response) {
            // The server's code and description pass through unchanged, with no activity attached
            // because no page was opened.
            ControllerResult result = new ControllerResult(response.retcode, response.retdesc, null, null);
            exitByCallBack(result);
        }

        @Override
        public void registerSucc() {
            ControllerResult result = new ControllerResult("000000", null, null, null);
            result.obj = getBus();
            exitByCallBack(result);
        }
    };

    private boolean isNeedUI;
    private boolean isMustCookie;
    private boolean isNeedLoading;
    private String salt;
    private String epayToken;
    private String invokeSdkUrl;



    @Keep
    public DeviceRegisterController(JSONObject cfgJson, ControllerCallback callback) throws JSONException {
        super(cfgJson, callback);
        // isNeedUI is required: getBoolean throws JSONException when it is missing or not a
        // boolean, so the constructor fails. The other keys fall back to false, true or an empty
        // string.
        isNeedUI = cfgJson.getBoolean("isNeedUI");
        isMustCookie = cfgJson.optBoolean("isMustCookie", false);
        isNeedLoading = cfgJson.optBoolean("isNeedLoading", true);
        salt = cfgJson.optString("reRegisterSalt");
        epayToken = cfgJson.optString("epayToken");
        invokeSdkUrl = cfgJson.optString("invokeSdkUrl");
    }

    @Override
    public void deal(BaseEvent realData) {
        // The callback fires before the activity is finished, so the result still refers to a live
        // activity.
        if (realData.isSuccess) {
            ControllerResult result = new ControllerResult(realData.code, realData.msg, null, realData.activity);
            exitByCallBack(result);
            if (realData.activity != null && !realData.activity.isFinishing()) {
                // RESULT_OK is set only for the Epay app host with a RegisterActivity, the case
                // start opens with startActivityForResult.
                if (AppUtils.isEpayApp(realData.activity) && realData.activity instanceof RegisterActivity){
                    realData.activity.setResult(Activity.RESULT_OK);
                }
                realData.activity.finish();
            }
        }else{
            // On failure the activity is not finished here, and exitByCallBack is not called.
            Constants.EXIT_CALLBACK.callback(realData.code, realData.msg);
        }
    }

    public String getInvokeSdkUrl() {
        return invokeSdkUrl;
    }

    @Keep
    @Override
    public void start(Context context) {
        if (isNeedUI) {
            Intent intent = new Intent(context, RegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isMustCookie", isMustCookie);
            intent.putExtra("isNeedLoading", isNeedLoading);
            // startActivityForResult and overridePendingTransition need an Activity; any other
            // context gets a plain startActivity.
            if (context instanceof Activity){
                if (AppUtils.isEpayApp(context)){
                    LogUtil.v("start RegisterActivity ForResult");
                    ((Activity)context).startActivityForResult(intent,9999);
                }else{
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(0,0);
                }
            }else {
                context.startActivity(intent);
            }
        } else {
            RegisterDeviceRequest deviceRequest = new RegisterDeviceRequest(context, getBus(), registerCallback);

            // Salt and token are applied only when non-empty, and both can be set on one request
            // before execute.
            if(!android.text.TextUtils.isEmpty(salt)){
                deviceRequest.innerRegister(true, salt);
            }
            if(!android.text.TextUtils.isEmpty(epayToken)){
                deviceRequest.innerToken(epayToken);
            }
            deviceRequest.execute();
        }
    }
}
