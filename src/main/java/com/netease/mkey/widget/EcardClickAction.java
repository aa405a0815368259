/*
 * Click action for ecard ads, run by the dialog's debounced handler between its dismiss and the
 * listener's click callback.
 */
package com.netease.mkey.widget;

import android.view.View;

import com.netease.mkey.core.DataStructure;

class EcardClickAction extends SplashAdDialog.AdClickAction {
    final SplashAdDialog dialog;
    final DataStructure.SplashAdConfig config;

    EcardClickAction(SplashAdDialog dialog, DataStructure.SplashAdConfig config) {
        // Binds this inner-class subclass to the given dialog as its outer instance.
        dialog.super();
        this.dialog = dialog;
        this.config = config;
    }

    @Override
    protected void onAdClicked(View v) {
        dialog.onEcardClicked(config);
    }
}
