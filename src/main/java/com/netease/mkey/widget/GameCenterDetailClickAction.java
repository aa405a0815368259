/*
 * Click action for game center ads whose target game's app info was found; the dialog opens that
 * game's detail screen.
 */
package com.netease.mkey.widget;

import android.view.View;

import com.netease.mkey.gamecenter.DataStructure.AppInfo;

class GameCenterDetailClickAction extends SplashAdDialog.AdClickAction {
    final SplashAdDialog dialog;
    final AppInfo info;

    GameCenterDetailClickAction(SplashAdDialog dialog, AppInfo info) {
        // Binds this inner-class subclass to the given dialog as its outer instance.
        dialog.super();
        this.dialog = dialog;
        this.info = info;
    }

    @Override
    protected void onAdClicked(View v) {
        dialog.openGameDetail(info);
    }
}
