/*
 * Sends a one-shot route to the "cphone" controller with the pay method and quickPayId whenever
 * the chosen payment method changes. The last checked method is kept in
 * PayData.lastCheckPhonePayMethodTag, which is shared across instances, so repeated calls for the
 * same method send nothing. The route's result is ignored.
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * 本机号码校验：支付方式变化时经"cphone"校验一次本机号码，结果由服务端比对，不阻塞支付
 */
public class LocalPhoneChecker {
    private final FragmentActivity activity;

    public LocalPhoneChecker(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * @param checkType 支付方式，为空时不校验
     * @param ext       卡的quickPayId等
     */
    public void check(String checkType, String ext) {
        if (TextUtils.isEmpty(checkType) || activity == null || !ControllerRouter.isSupportCphone(activity)) {
            return;
        }
        // The tag joins both parts, e.g. checkType "card" and ext "42" give "card:42", so a change
        // of ext alone counts as a new method.
        String tag = checkType + ":" + ext;
        // 同一支付方式只校验一次
        if (TextUtils.equals(tag, PayData.lastCheckPhonePayMethodTag)) {
            return;
        }
        // The tag is recorded before the route is sent, so a check that fails is not retried for
        // the same method.
        PayData.lastCheckPhonePayMethodTag = tag;
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "payMethod", checkType);
        LogicUtil.jsonPut(json, "quickPayId", ext);
        ControllerRouter.route("cphone", activity, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
            }
        });
    }
}
