// Stand-in for the payment SDK's switch-account module (com.netease.epaysdk.sac), which is not in the tree
// and no registry serves. Its login service is a sign-in service: no sign-in runs here, so the SMS code and
// the login both answer through the failure path.
package com.netease.epaysdk.sac.util;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.api.IUrsService;

public class EpayUrsUtil {
    public static final String ERROR_NO_SERVICE = "-1";

    public static IUrsService getUrsHandlerInstance(FragmentActivity activity) {
        return new IUrsService() {
            @Override
            public void sendSms(String mobile, Callback callback) {
                callback.onError(ERROR_NO_SERVICE, "登录服务不可用");
            }

            @Override
            public void smsLogin(String mobile, String smsCode, Callback callback) {
                callback.onError(ERROR_NO_SERVICE, "登录服务不可用");
            }
        };
    }
}
