/*
 * Asks the server for the user's fingerprint-payment status and forwards it as a FingerEvent to
 * the controller registered under "finger". queryStatus() posts an empty JsonBuilder body to
 * query_fingerprint.htm with no activity attached, and fingerCallback turns the reply into event
 * flags. The Context given to the constructor is used only to work out whether fingerprint can be
 * shown.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.wallet.model.FingerprintStatus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

class QueryFingerprintStatusRequest {
    private Context ctx;

    public QueryFingerprintStatusRequest(Context ctx) {
        this.ctx = ctx;
    }

    public void queryStatus() {
        HttpClient.startRequest("query_fingerprint.htm", new JsonBuilder()
                .build(), false, null, fingerCallback);
    }

    /**
     * On success the opened and can-set flags come from fingerprintPermissionDto, isCanShow is
     * computed from them by FingerController.parseFingerStatus, and the event code is "000000".
     */
    private NetCallback<FingerprintStatus> fingerCallback = new NetCallback<FingerprintStatus>() {
        @Override
        public void success(FragmentActivity fragmentActivity, FingerprintStatus fingerprintStatus) {
            FingerprintDto fingerprintPermissionDto = fingerprintStatus.fingerprintPermissionDto;
            boolean isCanShow = FingerController.parseFingerStatus(ctx, fingerprintPermissionDto.isOpenFingerprintPay, fingerprintPermissionDto.isCanSetFingerprintPay);
            sendEvent("000000", null, fingerprintStatus.fingerprintPermissionDto.isCanSetFingerprintPay, isCanShow, fingerprintStatus.fingerprintPermissionDto.isOpenFingerprintPay);
        }

        @Override
        public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse response) {
            // On failure the server code and message are forwarded with all three flags false.
            sendEvent(response.retcode, response.retdesc, false, false, false);
        }

        // The event is dropped without notice when no finger controller is registered.
        private void sendEvent(String code, String desc, boolean isCanSet, boolean isCanShow, boolean isOpenFingerprintPay) {
            final FingerController controller = (FingerController) ControllerRouter.getController("finger");
            if (controller != null) {
                FingerEvent event = new FingerEvent(code, desc);
                event.isCanSet = isCanSet;
                event.isCanShow = isCanShow;
                event.isOpened = isOpenFingerprintPay;
                controller.deal(event);
            }
        }

    };
}
