/*
 * Chains two routed flows. start routes to "openPasswdFreePay" with isOpenAndPay set, and whatever
 * that flow reports ends this controller, through the caller's callback or by exiting the SDK.
 * When toPasswdFreePay is called, the order is paid through "passwdFreePay" and that result goes
 * to the opening controller's deal as an event. The payment's result thus reaches the opening
 * controller, and the opening's result ends this controller. The order id, the default-open flag
 * and the scene come from the entry JSON.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

import java.util.List;

/**
 * "passwdFreeOpenAndPay" (Epay.passwdFreeOpenAndPay): opens a password-free payment
 * ("openPasswdFreePay" with isOpenAndPay), then pays the order with it ("passwdFreePay"); the
 * payment's result ends the opening, and the opening's result ends this business.
 */
public class PasswdFreeOpenAndPayController extends BaseController {
    private final String orderId;
    private final boolean isOpenDefault;
    private final String h5cScene;

    // The coupon offered with the opening (its info), used by the payment.
    public List<String> couponIdList;
    public String couponType;

    @Keep
    public PasswdFreeOpenAndPayController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // Absent keys give an empty order id and scene and a false default-open flag, while a null
        // JSON gives nulls and false.
        orderId = json != null ? json.optString("orderId") : null;
        isOpenDefault = json != null && json.optBoolean("isOpenDefault");
        h5cScene = json != null ? json.optString("h5cScene") : null;
    }

    @Keep
    @Override
    public void start(Context context) {
        super.start(context);
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "isOpenAndPay", true);
        LogicUtil.jsonPut(json, "isOpenDefault", isOpenDefault);
        LogicUtil.jsonPut(json, "h5cScene", h5cScene);
        ControllerRouter.route("openPasswdFreePay", context, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (callback != null) {
                    exitByCallBack(result);
                } else {
                    // With no caller callback, the result is rebuilt as an event carrying its
                    // other params as the object, for exitSDK.
                    BaseEvent event = new BaseEvent(result.code, result.msg, result.activity);
                    event.obj = result.otherParams;
                    exitSDK(event);
                }
            }
        });
    }

    /**
     * The opening succeeded: pays the order password-free; its result goes to the opening's controller.
     */
    public void toPasswdFreePay(FragmentActivity activity, OpenPasswdFreePayController openController) {
        // The payment's params are built from the saved order id, and isOpenAndPay marks the
        // payment as part of this chain.
        JSONObject json = ControllerJsonBuilder.getPasswdFreePayJson(orderId);
        LogicUtil.jsonPut(json, "isOpenAndPay", true);
        ControllerRouter.route("passwdFreePay", activity, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The event carries the activity passed to toPasswdFreePay, not result.activity.
                BaseEvent event = new BaseEvent(result.code, result.msg, activity);
                event.obj = result.otherParams;
                // openController must not be null, since its deal receives the payment's code,
                // message and other params.
                openController.deal(event);
            }
        });
    }
}
