// Stand-in for the quick-login SDK (com.netease.nis.quicklogin), which no registry serves. The SDK
// asks the mobile carrier's gateway, over the SIM's data connection, for a token that proves the
// device's phone number: a sign-in service. No carrier or SIM is here, so every token request ends
// through the SDK's failure path (onGetTokenError). Called members only.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    private static final QuickLogin INSTANCE = new QuickLogin();

    private int prefetchNumberTimeout;

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    public static QuickLogin getInstance(Context context, String businessId) {
        return INSTANCE;
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    public void setPrefetchNumberTimeout(int timeout) {
        prefetchNumberTimeout = timeout;
    }

    public void getToken(String mobileNumber, QuickLoginTokenListener listener) {
        listener.onGetTokenError(null, "{\"code\":-1,\"msg\":\"no carrier network\"}");
    }
}
