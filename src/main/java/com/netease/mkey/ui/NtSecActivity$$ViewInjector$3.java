/*
 * Click listener that forwards every click on the nav_launch_pass view, where the view injector
 * attaches it, to the stored activity's onNavLaunchPassClicked.
 */
package com.netease.mkey.ui;

import android.view.View;

final class NtSecActivity$$ViewInjector$3 implements android.view.View.OnClickListener {
    final NtSecActivity activity;
    NtSecActivity$$ViewInjector$3(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
         activity.onNavLaunchPassClicked();
    }
}
