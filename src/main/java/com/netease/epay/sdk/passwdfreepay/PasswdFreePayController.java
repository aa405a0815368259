/*
 * Controls a password-free payment for one order. The constructor reads orderId, the open-and-pay
 * flag, the h5c scene, and any preset method, quick-pay id and sign from the launch JSON. start
 * refuses to launch without an orderId and otherwise opens PasswdFreePayAction through
 * CommonEntranceActivity. deal reports the ending event through the SDK exit or the callback, then
 * finishes the event's activity. payFailGuideInfo is held until onDestroy clears it.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.h5c.H5cRouteUtil;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayAction;

import java.util.UUID;

import org.json.JSONObject;

public class PasswdFreePayController extends BaseController {
    public boolean isOpenAndPay = false;
    public boolean useH5cScene = false;


    public String h5cScene;
    public String orderId;
    public ResponseResultData.PayFailGuideInfo payFailGuideInfo;

    /**
     * Read from getBus() even when json is null.
     */
    public boolean isMerChantEwalletObj;

    // 免密支付方式和签约信息
    public String singlePasswdFreePayMethod;
    public String singlePasswdFreeQuickPayId;
    public String singlePasswdFreePaySign;

    @Keep
    public PasswdFreePayController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        if (json != null) {
            this.orderId = json.optString("orderId");
            this.isOpenAndPay = json.optBoolean("isOpenAndPay");
            initH5cScene(json);
            // A default of null keeps absent keys null, unlike orderId, which becomes "" when its
            // key is missing.
            singlePasswdFreePayMethod = json.optString("singlePasswdFreePayMethod", null);
            singlePasswdFreeQuickPayId = json.optString("singlePasswdFreeQuickPayId", null);
            singlePasswdFreePaySign = json.optString("singlePasswdFreePaySign", null);
        }
        isMerChantEwalletObj = getBus().isMerChantEwallet();
    }

    private void initH5cScene(JSONObject json) {
        // A missing key falls back to "pay.passwdFree". An explicit empty value gives "", which
        // forces useH5cScene to false.
        String h5cScene = json.optString("h5cScene", "pay.passwdFree");
        this.h5cScene = h5cScene;
        this.useH5cScene = !TextUtils.isEmpty(H5cRouteUtil.getDemoteH5cUrl(h5cScene)) && !TextUtils.isEmpty(h5cScene);
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        // On success, obj is replaced with {"isPasswdFreePay":1}. On failure, the event's own obj
        // is kept and becomes otherParams only if it is a JSONObject.
        if (event.isSuccess) {
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject, "isPasswdFreePay", 1);
            event.obj = jsonObject;
        }

        if (callback == null) {
            exitSDK(event);
        } else {
            ControllerResult result = new ControllerResult(event.code, event.msg);
            if (event.obj instanceof JSONObject) {
                result.otherParams = ((JSONObject) event.obj);
            }
            exitByCallBack(result);
        }

        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }


    public String getH5cScene() {
        return h5cScene;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the guide info so it does not outlive the controller.
        payFailGuideInfo = null;
    }

    @Keep
    @Override
    public void start(Context context) {
        // Covers both a null orderId (null json) and "" (missing key). Either reports EP2107 to
        // Sentry and fails with FC2202 without opening any screen.
        if (TextUtils.isEmpty(orderId)) {
            ExceptionUtil.uploadSentry("EP2107", "免密支付订单号为空");
            ExitUtil.failCallback("FC2202", "参数非法");
        } else {
            startPasswdFreePay(context);
        }
    }

    public void startPasswdFreePay(Context context) {
        // Opens the flow directly, without the orderId check that start performs; a fresh random
        // UUID string is passed each time.
        CommonEntranceActivity.start(context, "passwdFreePay", PasswdFreePayAction.class.getCanonicalName(), UUID.randomUUID().toString());
    }
}
