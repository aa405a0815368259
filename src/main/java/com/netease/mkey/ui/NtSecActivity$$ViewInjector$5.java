/*
 * Click listener that forwards every click on the nav_skin view, where the view injector attaches
 * it, to the stored activity's onNavSkinClicked.
 */
package com.netease.mkey.ui;

import android.view.View;

final class NtSecActivity$$ViewInjector$5 implements android.view.View.OnClickListener {
    final NtSecActivity activity;
    NtSecActivity$$ViewInjector$5(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
         activity.onNavSkinClicked();
    }
}
