/*
 * Click listener that forwards every click on the nav_game_center view, where the view injector
 * attaches it, to the stored activity's onNavGameCenterClicked.
 */
package com.netease.mkey.ui;

import android.view.View;

final class NtSecActivity$$ViewInjector$1 implements android.view.View.OnClickListener {
    final NtSecActivity activity;
    NtSecActivity$$ViewInjector$1(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
         activity.onNavGameCenterClicked();
    }
}
