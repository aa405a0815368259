// Stand-in for the URS login SDK's request object (com.netease.loginapi.expose), which no registry serves.
// No sign-in service stands behind it here: each request answers on the main thread through the SDK's
// failure path (global error handlers, then the callback's onError), with a network error.
package com.netease.loginapi.expose;

import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;

public class URSAPI {
    public static final int ACTION_AQUIRE_WEB_TICKET = 1;
    public static final int ACTION_CHECK_TOKEN = 2;
    public static final int ACTION_INIT_MOBILE_APP = 3;
    public static final int ACTION_URS_LOGIN = 4;
    public static final int ERROR_TYPE_NETWORK = 1;
    public static final int ERROR_CODE_NO_SERVICE = -1;

    private final NEConfig config;
    private final URSAPICallback callback;

    public URSAPI(NEConfig config, URSAPICallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public void aquireWebTicket(String email, String pwd, String tokenKey, String postBackParam) {
        fail(ACTION_AQUIRE_WEB_TICKET, postBackParam);
    }

    public void requestCheckToken(LoginOptions.AccountType type, String token) {
        fail(ACTION_CHECK_TOKEN, type);
    }

    public void requestInitMobApp() {
        fail(ACTION_INIT_MOBILE_APP, config == null ? null : config.getProduct());
    }

    public void requestURSLogin(String account, String password, LoginOptions options, URSCaptchaConfiguration captcha) {
        fail(ACTION_URS_LOGIN, account);
    }

    private void fail(final int action, final Object args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String result = "sign-in service unreachable";
                if (!URSdk.handleGlobally(URSAPI.this, ERROR_TYPE_NETWORK, ERROR_CODE_NO_SERVICE, null, null) && callback != null) {
                    callback.onError(URSAPI.this, action, ERROR_TYPE_NETWORK, ERROR_CODE_NO_SERVICE, result, args, null);
                }
            }
        });
    }
}
