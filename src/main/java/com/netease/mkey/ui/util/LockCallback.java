/*
 * Receives the outcome of LockManager.queryAccount: the session's fields through onSuccess, or
 * onCancel.
 */
package com.netease.mkey.ui.util;

/**
 * Written from its callers: what LockManager's account query answers with, the account's login
 * session (its ticket, key, name, lock key and whether the login was new), or that it was cancelled.
 */
public interface LockCallback {
    void onSuccess(String ticket, byte[] privateKey, String dyncode, String lockKey, boolean captchaVerified);

    void onCancel();
}
