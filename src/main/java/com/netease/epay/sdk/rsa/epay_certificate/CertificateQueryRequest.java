/*
 * Fetches the certificate status for the configured provider and hands the reply to the caller's
 * NetCallback.
 */
package com.netease.epay.sdk.rsa.epay_certificate;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rsa.model.CertificateQueryResp;

import org.json.JSONObject;

public class CertificateQueryRequest {
    private FragmentActivity activity;

    public CertificateQueryRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Posts certificate_query.htm with only certificateProvider added; the reply's certStatus and
     * certNo are what CertificateManager.verify reads. Failure parsing and success are forwarded
     * when callback is non-null; otherwise failures get default handling and a success is dropped.
     */
    public void start(final NetCallback<CertificateQueryResp> callback, boolean isShowDialog) {
        JSONObject jsonObject = new JsonBuilder().build();

        LogicUtil.jsonPut(jsonObject, "certificateProvider", BaseData.certificateProvider);

        HttpClient.startRequest("certificate_query.htm",
                jsonObject,
                false,
                activity,
                new NetCallback<CertificateQueryResp>() {

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse newResponse) {
                        if (callback != null) {
                            return callback.parseFailureBySelf(newResponse);
                        }
                        return super.parseFailureBySelf(newResponse);
                    }

                    @Override
                    public void success(FragmentActivity activity, CertificateQueryResp info) {
                        if (callback != null) {
                            callback.success(activity, info);
                        }
                    }
                },
                isShowDialog
        );
    }
}
