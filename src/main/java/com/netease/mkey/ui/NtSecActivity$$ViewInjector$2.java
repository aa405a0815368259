/*
 * Click listener that forwards every click on the nav_calibrate view, where the view injector
 * attaches it, to the stored activity's onNavCalibrateClicked.
 */
package com.netease.mkey.ui;

import android.view.View;

final class NtSecActivity$$ViewInjector$2 implements android.view.View.OnClickListener {
    final NtSecActivity activity;
    NtSecActivity$$ViewInjector$2(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
         activity.onNavCalibrateClicked();
    }
}
