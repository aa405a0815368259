/*
 * Builds the parameters for the pay-method request from the registered pay controller, the
 * optional default method, fingerprint support and shared BaseData flags, and sends the request
 * for the hosting PayingActivity. execute handles the answer. It initialises the data on the
 * activity, then either jumps to card pay when AddCardPayDecider says so or shows the current pay
 * fragment. Failures go to the pay controller. refreshHomeData lets callers resend the same
 * request with their own callback. setDefaultPayMethod must be called before a request for its
 * values to be sent.
 */
package com.netease.epay.sdk.pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.AddCardPayDecider;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import org.json.JSONObject;

/**
 * 收银台首页接口请求：支付金额与可用支付方式
 */
public class HomePageRequest {

    private final PayingActivity actv;
    /**
     * Set only through setDefaultPayMethod. Null or empty values are left out of the request.
     */
    private String defaultPayMethod;
    private String defaultQuickPayId;

    public HomePageRequest(PayingActivity actv) {
        this.actv = actv;
    }

    public void setDefaultPayMethod(String payMethod, String quickPayId) {
        defaultPayMethod = payMethod;
        defaultQuickPayId = quickPayId;
    }

    private JSONObject params() {
        // Starts from JsonBuilder with the biz type added. Each optional value below is put only
        // when present, so absent values are left out rather than sent empty.
        JSONObject json = new JsonBuilder().addBizType().build();
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            if (!TextUtils.isEmpty(controller.quickPayId)) {
                LogicUtil.jsonPut(json, "quickPayId", controller.quickPayId);
            }
            if (!TextUtils.isEmpty(controller.payMethodJson)) {
                LogicUtil.jsonPut(json, "payMethodJson", controller.payMethodJson);
            }
            if (!TextUtils.isEmpty(controller.payAmountJson)) {
                LogicUtil.jsonPut(json, "payAmountJson", controller.payAmountJson);
            }
            // Password-free info is added only when a pay controller is registered.
            PayController.addPasswordFreePayInfo(json);
        }
        if (!TextUtils.isEmpty(defaultPayMethod)) {
            LogicUtil.jsonPut(json, "defaultPayMethod", defaultPayMethod);
        }
        if (!TextUtils.isEmpty(defaultQuickPayId)) {
            LogicUtil.jsonPut(json, "defaultQuickPayId", defaultQuickPayId);
        }
        // Always sent, as true or false, unlike the optional keys.
        LogicUtil.jsonPut(json, "localFingerPrintUsable", LogicUtil.isSupportFingerPrint(actv));
        if (BaseData.queryRetentionCouponFlag) {
            LogicUtil.jsonPut(json, "queryRetentionCoupon", true);
        }
        if (!TextUtils.isEmpty(BaseData.couponScene)) {
            LogicUtil.jsonPut(json, "couponScene", BaseData.couponScene);
        }
        // payType is sent only for the two types named here; any other type is left out.
        if ("preAuth".equals(BaseData.payType) || "installment".equals(BaseData.payType)) {
            LogicUtil.jsonPut(json, "payType", BaseData.payType);
        }
        return json;
    }

    /**
     * 拉取首页数据后展示当前支付页；失败时交由支付控制器结束支付
     */
    public void execute() {
        refreshHomeData(new NetCallback<HomeData>() {
            @Override
            public void success(FragmentActivity activity, HomeData response) {
                // initHomeData runs before the branch, so whichever screen opens next sees the
                // loaded data.
                response.initHomeData(actv);
                PayController controller = (PayController) ControllerRouter.getController("pay");
                // When no pay controller is registered, the current pay fragment is shown.
                if (controller != null && AddCardPayDecider.shouldEnterAddCardPay(response, controller)) {
                    JumpUtil.go2Activity(actv, CardPayActivity.class, null);
                } else {
                    actv.showCurrentPayFragment();
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                PayController controller = (PayController) ControllerRouter.getController("pay");
                // When no controller is registered, the failure gets only the base handling and no
                // event is dealt.
                if (controller != null) {
                    controller.deal(new BaseEvent(response, actv));
                }
            }
        });
    }

    public void refreshHomeData(NetCallback<HomeData> callback) {
        // params() is rebuilt on every call, so later changes to the defaults or to the BaseData
        // flags are picked up.
        HttpClient.startRequest("get_pay_method.htm", params(), false, actv, callback);
    }
}
