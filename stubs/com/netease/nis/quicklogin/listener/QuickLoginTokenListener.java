// Stand-in for the quick-login SDK (com.netease.nis.quicklogin), which no registry serves: the
// listener of a token request (see QuickLogin). Called members only.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String token, String accessCode);

    void onGetTokenError(String token, String msg);
}
