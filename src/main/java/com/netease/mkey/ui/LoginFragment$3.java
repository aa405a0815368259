/*
 * Confirm handler for the reactivation dialog: it starts StarterActivity with the REACTIVATE
 * action and a flag set, using fragment.k() both to build the Intent and to start it.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.netease.ps.widget.DialogButtonListener;

class LoginFragment$3 extends DialogButtonListener {
    final LoginFragment fragment;

    LoginFragment$3(LoginFragment fragment_) {
        fragment = fragment_;
    }

    @Override
    protected void onConfirm(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.k(), StarterActivity.class);
        intent.setFlags(0x4000000);
        intent.setAction("com.netease.mkey.StarterActivity.REACTIVATE");
        fragment.k().startActivity(intent);
    }
}
