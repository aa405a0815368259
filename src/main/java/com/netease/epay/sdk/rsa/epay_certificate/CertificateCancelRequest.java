/*
 * Sends one cancellation request for a certificate serial number and relays the server's answer to
 * the caller's NetCallback.
 */
package com.netease.epay.sdk.rsa.epay_certificate;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rsa.model.CertificateCancelResp;

import org.json.JSONObject;

public class CertificateCancelRequest {
    private FragmentActivity activity;

    public CertificateCancelRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Posts certificate_cancel.htm with the configured provider and certNo as certSN. Failure
     * parsing and success are forwarded only when callback is non-null; with a null callback,
     * failures fall back to the default NetCallback handling and a success is dropped without
     * notice.
     */
    public void start(String certNo, final NetCallback<CertificateCancelResp> callback, boolean showDialog) {
        JSONObject jsonObject = new JsonBuilder().build();

        LogicUtil.jsonPut(jsonObject, "certificateProvider", BaseData.certificateProvider);
        LogicUtil.jsonPut(jsonObject, "certSN", certNo);

        HttpClient.startRequest("certificate_cancel.htm",
                jsonObject,
                false,
                activity,
                new NetCallback<CertificateCancelResp>() {

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse newResponse) {
                        if (callback != null) {
                            return callback.parseFailureBySelf(newResponse);
                        }
                        return super.parseFailureBySelf(newResponse);
                    }

                    @Override
                    public void success(FragmentActivity activity, CertificateCancelResp info) {
                        if (callback != null) {
                            callback.success(activity, info);
                        }
                    }
                },
                showDialog
        );
    }
}
