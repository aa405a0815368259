/*
 * Prepares the payment flow for H5 rendering. convert works on a copy of the native parameters: it
 * drops the method and amount JSON, adds the current order id and pay_-prefixed copies of known
 * flags, and nests the copy as callingParam. getH5cUrl builds a route from the local route
 * mapping, only for whitelisted pay scenes, adding order-detail and merchant-wallet flags. A
 * PayPreAction set in the constructor runs before the page opens, but hasBeforeAction reports none
 * when no h5c controller is registered.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;
import com.netease.epay.sdk.h5c.H5CController;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.Lists;

public class PayControllerUrlMapper extends ControllerUrlMapping {
    /**
     * A scene outside this list makes getH5cUrl return null, so that payment is not handled by H5.
     */
    private static final List<String> SUPPORT_PAY_SCENE = Lists.asList(
            "card.pay",
            "pay.instal",
            "pay.common",
            "pay.qr",
            "pay.card",
            "pay.method.switch",
            "pay.account.bind");

    public PayControllerUrlMapper(String key) {
        super(key);
        // action is a parent field; PayPreAction refreshes certificate state and may replace the
        // order id before the page loads.
        action = new PayPreAction(this);
    }

    @Override
    public JSONObject convert(JSONObject nativeParams) {
        // The extra keys go into o, built by cloneJsonObject from nativeParams; the only key added
        // to nativeParams itself is callingParam.
        JSONObject o = LogicUtil.cloneJsonObject(nativeParams);
        if (o.has("payMethodJson")) {
            o.remove("payMethodJson");
        }
        if (o.has("payAmountJson")) {
            o.remove("payAmountJson");
        }
        LogicUtil.jsonPut(o, "pay_orderId", BaseData.getBus().orderId);
        if (o.has("quickPayId")) {
            LogicUtil.jsonPut(o, "pay_quickPayId", o.optString("quickPayId"));
        }
        if (o.has("isShowPaymentDetail")) {
            LogicUtil.jsonPut(o, "pay_showPaymentDetail", o.optString("isShowPaymentDetail"));
        }
        // Flags are re-read with optBoolean, so the string "true" becomes true and any unparseable
        // value becomes false.
        if (o.has("isFakeUnion")) {
            LogicUtil.jsonPut(o, "pay_isFakeUnion", o.optBoolean("isFakeUnion"));
        }
        if (o.has("isCreditPay")) {
            LogicUtil.jsonPut(o, "pay_isCreditPay", o.optBoolean("isCreditPay"));
        }
        if (o.has("bankStyleId")) {
            LogicUtil.jsonPut(o, "pay_bankStyleId", o.optString("bankStyleId"));
        }
        if (o.has("supportSwitchAccount")) {
            // Unlike the other flags, a value that cannot be read as a boolean defaults to true
            // here.
            LogicUtil.jsonPut(o, "pay_supportSwitchAccount", o.optBoolean("supportSwitchAccount", true));
        }
        if (o.has("switchMethodPay")) {
            LogicUtil.jsonPut(o, "pay_switchMethodPay", o.optBoolean("switchMethodPay"));
        }
        if (o.has("bindAccount")) {
            LogicUtil.jsonPut(o, "pay_bindAccount", o.optBoolean("bindAccount"));
        }
        if (o.has("openAutoRenewalSilent")) {
            LogicUtil.jsonPut(o, "pay_openAutoRenewalSilent", o.optBoolean("openAutoRenewalSilent"));
        }
        if (o.has("isValidateFreePay")) {
            LogicUtil.jsonPut(o, "pay_isValidateFreePay", o.optBoolean("isValidateFreePay"));
        }
        if (o.has("isScanPay")) {
            LogicUtil.jsonPut(o, "pay_isScanPay", o.optBoolean("isScanPay"));
        }
        if (o.has("isFromPasswdFreePay")) {
            LogicUtil.jsonPut(o, "pay_isFromPasswdFreePay", o.optBoolean("isFromPasswdFreePay"));
        }
        LogicUtil.jsonPut(nativeParams, "callingParam", o);
        return nativeParams;
    }

    @Override
    public String getH5cUrl(JSONObject jsonObject) {
        String scene = jsonObject.optString("h5cScene", "");
        if (TextUtils.isEmpty(scene)) {
            return null;
        }
        if (!SUPPORT_PAY_SCENE.contains(scene)) {
            // 不支持的场景无法H5处理
            return null;
        }
        Map<String, String> routeMapping = getLocalRouteMapping();
        if (routeMapping != null && !routeMapping.isEmpty()) {
            String routePath = routeMapping.get(scene);
            if (TextUtils.isEmpty(routePath)) {
                // An unmapped scene returns its null or empty path, meaning H5 cannot render it.
                return routePath;
            }
            // isShowPaymentDetail true gives showOrderDetail=Y; false or absent gives N.
            routePath = jsonObject.has("isShowPaymentDetail") ?
                    LogicUtil.addUrlParam(routePath, "showOrderDetail", jsonObject.optBoolean("isShowPaymentDetail") ? "Y" : "N") :
                    LogicUtil.addUrlParam(routePath, "showOrderDetail", "N");
            routePath = LogicUtil.addUrlParam(routePath, "merchantWalletPayStrategy", BaseData.getBus().isMerChantEwallet() ? "Y" : "N");
            return routePath;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasBeforeAction() {
        // A null controller means the h5c controller is not available, so the pre-action is
        // skipped.
        H5CController h5c = (H5CController) ControllerRouter.getController("h5c");
        if (h5c == null) {
            // 未集成H5C
            return false;
        } else {
            return super.hasBeforeAction();
        }
    }

}
