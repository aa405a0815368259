/*
 * Adapts LoginHelper's cached login to LockCallback. queryAccount starts loginWithCache with the
 * user name and token. It then forwards either the success fields, in the same order and
 * unchanged, or the cancel.
 */
package com.netease.mkey.ui.util;

import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.util.LoginHelper;

/**
 * Written from its callers: the lock screens' account query. It takes the account's kept login, or
 * asks the user to log in when none is kept, and answers with that session, which the lock requests
 * are signed with.
 */
public class LockManager {
    private final LoginHelper loginHelper;

    public LockManager(FragmentActivity activity) {
        // Each manager has one LoginHelper, bound to the activity it was given.
        loginHelper = new LoginHelper(activity);
    }

    public void queryAccount(String username, String token, final LockCallback callback) {
        loginHelper.loginWithCache(username, token, new LoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess(String account, byte[] key, String nick, String loginToken, boolean userChanged) {
                // Fields map by position, not by name: account becomes ticket, nick becomes
                // dyncode, loginToken becomes lockKey and userChanged becomes captchaVerified.
                callback.onSuccess(account, key, nick, loginToken, userChanged);
            }

            @Override
            public void onLoginCancel() {
                callback.onCancel();
            }
        });
    }
}
