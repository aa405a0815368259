/*
 * Sends a request to close fingerprint pay, to close_current_fingerprint_pay.htm when current is
 * true and to close_fingerprint_pay.htm otherwise. On success, on API 23 and above with a host,
 * the stored fingerprint token for the "finger" controller's accountId is deleted. When built with
 * true, the outcome also goes to that controller as a FingerEvent: "000000" on success, or the
 * server's retcode and retdesc on failure.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

class CloseFingerprintRequest {

    /**
     * When false, neither success nor failure produces a FingerEvent, so nothing reaches
     * FingerController.deal from this request.
     */
    private boolean shoudCloseController;

    public CloseFingerprintRequest(boolean shoudCloseController) {
        this.shoudCloseController = shoudCloseController;
    }

    private NetCallback listener = new NetCallback<Object>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse bean) {
            // Returns true whether or not an event was sent.
            if (shoudCloseController) {
                sendEvent(bean.retcode, bean.retdesc);
            }
            return true;
        }

        public void sendEvent(String code, String desp) {
            FingerController controller = (FingerController) ControllerRouter.getController("finger");
            if (controller != null) {
                controller.deal(new FingerEvent(code, desp));
            }
        }

        @Override
        public void success(FragmentActivity host, Object o) {
            // Token deletion is limited to API 23 and above, the same level FingerController.start
            // requires before it checks for a stored token.
            if (host != null && Build.VERSION.SDK_INT >= 23) {
                FingerController controller = (FingerController) ControllerRouter.getController("finger");
                if (controller != null) {
                    FingerPrintHelper.deleteToken(controller.accountId, host);
                }
            }
            if (shoudCloseController) {
                sendEvent("000000", null);
            }
        }
    };

    public void execute(Context context, boolean current) {
        JSONObject params = (new JsonBuilder()).build();
        HttpClient.startRequest(current ? "close_current_fingerprint_pay.htm" : "close_fingerprint_pay.htm", params, false,
                context instanceof SdkActivity ? ((SdkActivity) context) : null, listener);
    }
}
