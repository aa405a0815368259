/*
 * Click action for game center ads with no target game; the dialog starts the game center
 * activity.
 */
package com.netease.mkey.widget;

import android.view.View;

import com.netease.mkey.core.DataStructure;

class GameCenterClickAction extends SplashAdDialog.AdClickAction {
    final SplashAdDialog dialog;
    final DataStructure.SplashAdConfig config;

    GameCenterClickAction(SplashAdDialog dialog, DataStructure.SplashAdConfig config) {
        // Binds this inner-class subclass to the given dialog as its outer instance.
        dialog.super();
        this.dialog = dialog;
        this.config = config;
    }

    @Override
    protected void onAdClicked(View v) {
        dialog.openGameCenter(config);
    }
}
