/*
 * Closes the splash ad dialog when tapped, then tells the dialog's listener, if one is set, which
 * ad was closed.
 */
package com.netease.mkey.widget;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final SplashAdDialog dialog;

    CloseClickListener(SplashAdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null)
            dialog.listener.onClosed(dialog.splashAd);
    }
}
