/*
 * Delayed task that writes the second character of the code into mOtpDigit1 and animates it;
 * showOtp posts it 100 ms after its call.
 */
package com.netease.mkey.ui;

import com.netease.mkey.ui.util.StyleHelper;

class LoginFragment$6 implements Runnable {
    final LoginFragment fragment;
    final String digits;

    LoginFragment$6(LoginFragment fragment_, String s) {
        fragment = fragment_;
        digits = s;
    }

    @Override
    public void run() {
        fragment.mOtpDigit1.setText(digits.substring(1, 2));
        StyleHelper.animateChange(fragment.mOtpDigit1);
    }
}
