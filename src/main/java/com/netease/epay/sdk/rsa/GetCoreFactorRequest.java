/*
 * Fetches the core factor from get_core_factor.htm, tagged with the configured certificate
 * provider. A reply with a non-null coreFactor is cached in shared static fields before it is
 * passed to the caller's callback. YZTVerify skips this request while its cached value is
 * non-null, and ManageRSAController.deal clears both cached values.
 */
package com.netease.epay.sdk.rsa;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rsa.cert.CertificateInstallHelper;
import com.netease.epay.sdk.rsa.model.GetCoreFactorResp;

import org.json.JSONObject;

public class GetCoreFactorRequest {

    private FragmentActivity activity;

    public GetCoreFactorRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public void start(final NetCallback<GetCoreFactorResp> callback, boolean useLoading) {
        boolean isH5Activity = CertificateInstallHelper.isH5cWebView(activity);
        JSONObject param = new JsonBuilder().build();
        LogicUtil.jsonPut(param, "certificateProvider", BaseData.certificateProvider);
        // Failure parsing is delegated to the caller's callback when there is one, so a caller
        // such as YZTVerify can route a failed reply into its own error path.
        HttpClient.startRequest("get_core_factor.htm", param, false, activity, new NetCallback<GetCoreFactorResp>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if (callback != null) {
                    return callback.parseFailureBySelf(response);
                }
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity host, GetCoreFactorResp getCoreFactorResp) {
                if (getCoreFactorResp != null && getCoreFactorResp.coreFactor != null) {
                    YZTVerify.coreFactorResp = getCoreFactorResp;
                    RSAConstants.IDENTITY_NO_INDEX = getCoreFactorResp.coreFactor.identityNoIndex;
                }
                if (callback != null) {
                    callback.success(host, getCoreFactorResp);
                }
            }
        }, useLoading && !isH5Activity);
    }
}
