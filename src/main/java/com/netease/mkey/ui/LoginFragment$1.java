/*
 * Click listener for the QR-code mask image: on each click it builds an Intent targeting
 * QrCodeScanActivity and passes it to fragment.a.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.view.View;

import com.netease.ps.widget.ThrottledClickListener;

class LoginFragment$1 extends ThrottledClickListener {
    final LoginFragment fragment;

    LoginFragment$1(LoginFragment fragment_) {
        fragment = fragment_;
    }

    @Override
    protected void onThrottledClick(View view) {
        Intent intent = new Intent(fragment.k(), QrCodeScanActivity.class);
        fragment.a(intent);
    }
}
