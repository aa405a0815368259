/*
 * Implemented by OpenPasswdFreePayActivity, which keeps the current choice and offers the limits
 * in a single-choice dialog.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

/**
 * A page that lets the user choose the password-free limit.
 */
public interface IPayLimitListener {
    PayLimitInfo getPayLimitInfo();

    void showPayLimit();
}
