/*
 * Click listener that forwards every click on the nav_ekey_sn view, where the view injector
 * attaches it, to the stored activity's onNavEkeySnClicked.
 */
package com.netease.mkey.ui;

import android.view.View;

final class NtSecActivity$$ViewInjector$4 implements android.view.View.OnClickListener {
    final NtSecActivity activity;
    NtSecActivity$$ViewInjector$4(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
         activity.onNavEkeySnClicked();
    }
}
