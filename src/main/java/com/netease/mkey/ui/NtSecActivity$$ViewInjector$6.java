/*
 * Click listener that forwards every click on the nav_about view, where the view injector attaches
 * it, to the stored activity's onNavAboutClicked.
 */
package com.netease.mkey.ui;

import android.view.View;

final class NtSecActivity$$ViewInjector$6 implements android.view.View.OnClickListener {
    final NtSecActivity activity;
    NtSecActivity$$ViewInjector$6(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
         activity.onNavAboutClicked();
    }
}
