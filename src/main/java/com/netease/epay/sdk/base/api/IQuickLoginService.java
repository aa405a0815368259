/*
 * Carrier token contract: getToken takes a business id, phone number and timeout, and answers
 * through one Callback with both tokens, a token error or an initialisation failure.
 */
package com.netease.epay.sdk.base.api;

import android.content.Context;

/**
 * The quick-login SDK's token request, as the cphone module registers it (CPhoneController): a
 * carrier token for the device's phone number.
 */
public interface IQuickLoginService {

    interface Callback {
        void onGetTokenSuccess(String simToken, String accessToken);

        void onGetTokenError(String token, String msg);

        void onInitError(Exception e);
    }

    void getToken(Context context, String businessId, String phoneNo, int timeout, Callback callback);
}
