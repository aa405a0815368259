/*
 * Delayed task that writes the first character of the code into mOtpDigit0 and animates it;
 * showOtp posts it first, 50 ms after its call.
 */
package com.netease.mkey.ui;

import com.netease.mkey.ui.util.StyleHelper;

class LoginFragment$5 implements Runnable {
    final LoginFragment fragment;
    final String digits;

    LoginFragment$5(LoginFragment fragment_, String s) {
        fragment = fragment_;
        digits = s;
    }

    @Override
    public void run() {
        fragment.mOtpDigit0.setText(digits.substring(0, 1));
        StyleHelper.animateChange(fragment.mOtpDigit0);
    }
}
