/*
 * Controls the flow that opens password-free payment. The constructor reads flags, amount, the
 * merchant's chosen pay method and quick-pay id, and the h5c scene from the launch JSON. start
 * opens CommonEntranceActivity to run PreFetchOpenPasswdFreePayInfoAction. deal turns the final
 * BaseEvent into a JSON result, sends it through exitSDK or the callback, and finishes the event's
 * activity.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.h5c.H5cRouteUtil;
import com.netease.epay.sdk.passwdfreepay.ui.PreFetchOpenPasswdFreePayInfoAction;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 开通免密支付控制器
 */
public class OpenPasswdFreePayController extends BaseController {
    private String h5cScene;
    public boolean isOpenAfterPay = false;//支付完成后开通免密支付
    public boolean isOpenAndPay = false;//开通免密并支付
    public boolean isOpenDefault = false;
    /**
     * True only when H5cRouteUtil returns a non-empty demote URL for the scene read at
     * construction.
     */
    public boolean useH5cScene = false;

    private String a;

    public String amount;
    public String merchantSelectedPayMethod;
    public String merchantSelectedQuickPayId;

    @Keep
    public OpenPasswdFreePayController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // With a null json every flag stays false and every string stays null. With a json, absent
        // keys read as false or "", because optBoolean and optString are used.
        if (json != null) {
            this.isOpenAfterPay = json.optBoolean("isOpenAfterPay");
            this.isOpenAndPay = json.optBoolean("isOpenAndPay");
            this.isOpenDefault = json.optBoolean("isOpenDefault");
            this.a = json.optString("a");
            this.amount = json.optString("amount");
            this.merchantSelectedPayMethod = json.optString("payMethod");
            this.merchantSelectedQuickPayId = json.optString("quickPayId");
            initH5cScene(json);
        }
    }

    private String getH5cScene(JSONObject json) {
        // Unlike PasswdFreePayController, this has no default scene, so a missing key gives "".
        return json.optString("h5cScene");
    }

    private void initH5cScene(JSONObject json) {
        h5cScene = getH5cScene(json);
        this.useH5cScene = !TextUtils.isEmpty(H5cRouteUtil.getDemoteH5cUrl(h5cScene));
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        // Precondition: event.obj must be null or a JSONObject, since it is cast directly. A null
        // obj starts a fresh object.
        JSONObject jsonObject = event.obj == null ? new JSONObject() : (JSONObject) event.obj;
        // biztype, isSuccess, code and msg are always added, so the caller receives them even when
        // the event carried no data.
        LogicUtil.jsonPut(jsonObject, "biztype", CoreData.biz.type());
        LogicUtil.jsonPut(jsonObject, "isSuccess", event.isSuccess);//整个免密流程是否成功，
        LogicUtil.jsonPut(jsonObject, "code", event.code);
        LogicUtil.jsonPut(jsonObject, "msg", event.msg);
        event.obj = jsonObject;

        // Without a callback the result leaves through exitSDK; otherwise the JSON rides along as
        // otherParams of a ControllerResult.
        if (callback == null) {
            exitSDK(event);
        } else {
            ControllerResult result = new ControllerResult(event.code, event.msg);
            if (event.obj instanceof JSONObject) {
                result.otherParams = ((JSONObject) event.obj);
            }
            exitByCallBack(result);
        }

        // The event's activity is finished after reporting, unless it is already finishing.
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }


    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    @Keep
    @Override
    public void start(Context context) {
        // Fragments are cleared only when opening after a payment and the context is an
        // SdkActivity.
        if (context instanceof SdkActivity && this.isOpenAfterPay) {
            LogicUtil.clearAllFragments((SdkActivity) context);
        }
        // A fresh random UUID string is passed on every start.
        CommonEntranceActivity.start(context, "openPasswdFreePay", PreFetchOpenPasswdFreePayInfoAction.class.getCanonicalName(), UUID.randomUUID().toString());
    }

    public String getH5cScene() {
        return h5cScene;
    }
}
