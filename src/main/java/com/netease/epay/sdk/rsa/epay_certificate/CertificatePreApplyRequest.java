/*
 * Sends the first install request, registering a random token and returning the sign and certDn
 * that the issue request needs.
 */
package com.netease.epay.sdk.rsa.epay_certificate;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rsa.model.CertificatePreApplyResp;

import org.json.JSONObject;

public class CertificatePreApplyRequest {
    private FragmentActivity activity;

    public CertificatePreApplyRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Posts certificate_pre_apply.htm with the configured provider and the random token; unlike
     * the issue request, the body is built at once. Failure parsing and success go to callback
     * when it is non-null; with a null callback the default failure handling applies and a success
     * is discarded.
     */
    public void start(final String random, final NetCallback<CertificatePreApplyResp> callback, boolean isShowDialog) {
        JSONObject jsonObject = new JsonBuilder().build();

        LogicUtil.jsonPut(jsonObject, "certificateProvider", BaseData.certificateProvider);
        LogicUtil.jsonPut(jsonObject, "random", random);

        HttpClient.startRequest("certificate_pre_apply.htm",
                jsonObject,
                false,
                activity,
                new NetCallback<CertificatePreApplyResp>() {

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse newResponse) {
                        if (callback != null) {
                            return callback.parseFailureBySelf(newResponse);
                        }
                        return super.parseFailureBySelf(newResponse);
                    }

                    @Override
                    public void success(FragmentActivity activity, CertificatePreApplyResp info) {
                        if (callback != null) {
                            callback.success(activity, info);
                        }
                    }
                },
                isShowDialog
        );
    }
}
