package com.netease.mkey.ui;

import android.view.ViewTreeObserver;

/**
 * Layout listener on the tab strip that, after each layout pass, sets the shared static
 * headerHeight to the strip height plus the value from g().b(). showQrcodeLoginAd later reads this
 * height.
 */
class NtSecActivity$2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final NtSecActivity activity;

    NtSecActivity$2(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        NtSecActivity.headerHeight = activity.tabStrip.getHeight() + activity.g().b();
    }
}
