/*
 * Handles a tap on a gift row's download or launch control. An installed game is launched
 * directly. Otherwise the download opens at once on Wi-Fi; on any other network it opens only
 * after the user accepts a confirmation dialog. The dialog's OK button reaches back into this
 * listener through ConfirmDownloadListener, which reads binder and appInfo.
 */
package com.netease.mkey.gamecenter;

import android.content.DialogInterface;
import android.view.View;

import app.image2.AlertDialogHelper;
import app.image2.ViewUtils;

import com.netease.mkey.R;

class DownloadClickListener extends ViewUtils.DebouncedViewListener {
    final GiftItemBinder binder;
    /**
     * Fixed when the row is bound, so an app installed later keeps the download behaviour until
     * the row is bound again.
     */
    final boolean installed;
    final DataStructure.AppInfo appInfo;

    DownloadClickListener(GiftItemBinder binder, boolean installed, DataStructure.AppInfo appInfo) {
        this.binder = binder;
        this.installed = installed;
        this.appInfo = appInfo;
    }

    @Override
    protected void onDebouncedClick(final View v) {
        if (installed) {
            binder.activity.launchApp(appInfo);
        } else {
            // Download at once on Wi-Fi, otherwise ask first.
            if (SystemUtils.isWifiConnected(binder.activity.getApplicationContext())) {
                binder.activity.openDownload(appInfo);
            } else {
                new AlertDialogHelper(binder.activity).showDialog(
                        binder.activity.getText(R.string.gamecenter__download_network_alert),
                        binder.activity
                                .getText(R.string.gamecenter__download_network_alert_ok),
                        new ConfirmDownloadListener(this),
                        binder.activity
                                .getText(R.string.gamecenter__download_network_alert_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface arg0,
                                                final int arg1) {
                                // Cancel only closes the dialog, and no download starts.
                                arg0.dismiss();
                            }
                        }, true, null);
            }
        }
    }

}
