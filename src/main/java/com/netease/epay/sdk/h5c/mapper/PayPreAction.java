/*
 * Runs the steps PayControllerUrlMapper needs before opening the H5 pay page, chaining them
 * through callbacks. First comes an optional certificate check through the rsa controller. Then
 * comes the merchant-wallet order query, and only after that the caller's next runnable. next runs
 * only once both steps hand on control; QueryCombinationEpayOrderAction does not call it when the
 * order swap fails.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;
import com.netease.epay.sdk.h5c.H5CController;

import org.json.JSONObject;

public class PayPreAction implements ControllerUrlMapping.PreAction<H5CController> {
    private final ControllerUrlMapping mapper;

    public PayPreAction(ControllerUrlMapping mapper) {
        this.mapper = mapper;
    }

    @Override
    public void execute(Context context, H5CController fromController, JSONObject nativeParams, Runnable next) {
        updateByRSAStats(context, fromController, () -> {
            queryCombinationEpayOrderWithContext(context, fromController, next);
        });
    }

    private void queryCombinationEpayOrderWithContext(Context context, H5CController fromController, Runnable next) {
        // The cast requires the context passed to execute to be a FragmentActivity.
        queryCombinationEpayOrder((FragmentActivity) context, fromController, next);
    }

    private void queryCombinationEpayOrder(FragmentActivity host, H5CController fromController, Runnable next) {
        new QueryCombinationEpayOrderAction(fromController, next).execute(host);
    }

    private void updateByRSAStats(Context context, H5CController fromController, Runnable next) {
        // With no certificate provider set, the rsa route is skipped and the chain continues at
        // once.
        if (!TextUtils.isEmpty(BaseData.certificateProvider)) {
            // 设置callingParam字段pay_hasCertificate与serverCertificateProvider
            ControllerRouter.route("rsa", context, ControllerJsonBuilder.getRsaJson(2, null, null, null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult controllerResult) {
                    // The certificate result and provider are written into the controller's
                    // calling params only on success with extra params. next runs either way, so a
                    // failed check does not stop the payment flow.
                    if (controllerResult.isSuccess && controllerResult.otherParams != null) {
                        LogicUtil.jsonPut(fromController.getCallingParams(), "pay_hasCertificate", controllerResult.otherParams.optBoolean("rsa_has_ca", false));
                        LogicUtil.jsonPut(fromController.getCallingParams(), "serverCertificateProvider", BaseData.certificateProvider);
                    }
                    next.run();
                }
            });
        } else {
            next.run();
        }
    }

}
