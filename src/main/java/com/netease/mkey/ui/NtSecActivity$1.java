package com.netease.mkey.ui;

import android.view.View;

/**
 * Registered by onCreate as the drawer listener on the drawer layout. Of its four callbacks, only
 * a(View) does work: it asks the activity to refresh the account name and alias in the navigation
 * header.
 */
class NtSecActivity$1 implements android.support.v4.widget.p {
    final NtSecActivity activity;

    NtSecActivity$1(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int status) {

    }

    @Override
    public void a(View view, float slideOffset) {

    }

    @Override
    public void a(View view) {
        activity.updateUrsDisplay();
    }

    @Override
    public void b(View view) {

    }
}
