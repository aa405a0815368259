/*
 * Two-step SMS login: sendSms to the mobile, then smsLogin with the code received; one Callback
 * reports the sent SMS, the credentials on login, or an error code with a value.
 */
package com.netease.epay.sdk.base.api;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;

/**
 * The login service of the switch-account module (registered in ApiProxyManager): an SMS code to a
 * phone, and the login with it.
 */
public interface IUrsService {
    interface Callback {
        void onSmsSuccess();

        void onLoginSuccess(UserCredentialsInternal credentials);

        void onError(String code, Object value);
    }

    void sendSms(String mobile, Callback callback);

    void smsLogin(String mobile, String smsCode, Callback callback);
}
