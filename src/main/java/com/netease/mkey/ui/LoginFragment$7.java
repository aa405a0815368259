/*
 * Delayed task that writes the third character of the code into mOtpDigit2 and animates it;
 * showOtp posts it 150 ms after its call.
 */
package com.netease.mkey.ui;

import com.netease.mkey.ui.util.StyleHelper;

class LoginFragment$7 implements Runnable {
    final LoginFragment fragment;
    final String digits;

    LoginFragment$7(LoginFragment fragment_, String s) {
        fragment = fragment_;
        digits = s;
    }

    @Override
    public void run() {
        fragment.mOtpDigit2.setText(digits.substring(2, 3));
        StyleHelper.animateChange(fragment.mOtpDigit2);
    }
}
