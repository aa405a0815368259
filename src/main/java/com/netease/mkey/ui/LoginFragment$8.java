/*
 * Delayed task that writes the fourth character of the code into mOtpDigit3 and animates it;
 * showOtp posts it 200 ms after its call.
 */
package com.netease.mkey.ui;

import com.netease.mkey.ui.util.StyleHelper;

class LoginFragment$8 implements Runnable {
    final LoginFragment fragment;
    final String digits;

    LoginFragment$8(LoginFragment fragment_, String s) {
        fragment = fragment_;
        digits = s;
    }

    @Override
    public void run() {
        fragment.mOtpDigit3.setText(digits.substring(3, 4));
        StyleHelper.animateChange(fragment.mOtpDigit3);
    }
}
