/*
 * Obtains a one-pass login token for a phone number through the quick-login SDK and passes every
 * outcome to the caller's Callback. The SDK instance is set up first. If that throws, onInitError
 * is the only answer and no token request is made. Otherwise the timeout is applied, then getToken
 * runs, and the SDK's success or error goes to the callback unchanged.
 */
package com.netease.epay.sdk.cphone;

import android.content.Context;

import com.netease.epay.sdk.base.api.IQuickLoginService;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * IQuickLoginService on the quick-login SDK: a failure to set the SDK up goes to onInitError, the
 * token or the SDK's error to the other answers.
 */
public class QuickLoginHandler implements IQuickLoginService {

    @Override
    public void getToken(Context context, String businessId, String phoneNo, int timeout, final Callback callback) {
        QuickLogin quickLogin;
        try {
            // The application context is handed to the SDK, not the caller's own context.
            quickLogin = QuickLogin.getInstance(context.getApplicationContext(), businessId);
        } catch (Exception e) {
            callback.onInitError(e);
            return;
        }
        // Set before getToken so that this request already runs with the caller's timeout.
        QuickLoginTimeoutAdapter.setPrefetchTimeout(quickLogin, timeout);
        quickLogin.getToken(phoneNo, new QuickLoginTokenListener() {
            @Override
            public void onGetTokenSuccess(String token, String accessCode) {
                callback.onGetTokenSuccess(token, accessCode);
            }

            @Override
            public void onGetTokenError(String token, String msg) {
                callback.onGetTokenError(token, msg);
            }
        });
    }
}
