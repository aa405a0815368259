/*
 * Delayed task that writes the sixth character of the code into mOtpDigit5 and animates it;
 * showOtp posts it last, 300 ms after its call.
 */
package com.netease.mkey.ui;

import com.netease.mkey.ui.util.StyleHelper;

class LoginFragment$10 implements Runnable {
    final LoginFragment fragment;
    final String digits;

    LoginFragment$10(LoginFragment fragment_, String s) {
        fragment = fragment_;
        digits = s;
    }

    @Override
    public void run() {
        fragment.mOtpDigit5.setText(digits.substring(5, 6));
        StyleHelper.animateChange(fragment.mOtpDigit5);
    }
}
