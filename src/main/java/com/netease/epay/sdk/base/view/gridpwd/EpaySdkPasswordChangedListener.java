/*
 * Implemented by callers of GridPasswordView, which calls it after every edit, deletions included.
 */
package com.netease.epay.sdk.base.view.gridpwd;

/**
 * Hears each change of a GridPasswordView: whether all its digits are in, and the digits.
 */
public interface EpaySdkPasswordChangedListener {
    void onPwdChanged(boolean finish, String allPwd);
}
