/*
 * Delayed task that writes the fifth character of the code into mOtpDigit4 and animates it;
 * showOtp posts it 250 ms after its call.
 */
package com.netease.mkey.ui;

import com.netease.mkey.ui.util.StyleHelper;

class LoginFragment$9 implements Runnable {
    final LoginFragment fragment;
    final String digits;

    LoginFragment$9(LoginFragment fragment_, String s) {
        fragment = fragment_;
        digits = s;
    }

    @Override
    public void run() {
        fragment.mOtpDigit4.setText(digits.substring(4, 5));
        StyleHelper.animateChange(fragment.mOtpDigit4);
    }
}
