package com.netease.mkey.ui;

import android.content.DialogInterface;

import com.netease.mkey.core.UpdateInfo;
import com.netease.mkey.ui.util.UpdateDownloader;
import com.netease.ps.widget.DialogClickListener;

/**
 * Click handler given to the update dialog by showUpdateDialog. In the alternate case it downloads
 * the update in the app from altUrl through the UpdateDownloader; otherwise it opens the regular
 * url in a browser.
 */
class NtSecActivity$8 extends DialogClickListener {
    final NtSecActivity activity;
    /**
     * showUpdateDialog sets this to true only when the downloader can download and the info has
     * both altUrl and altMessage, so altUrl is not null on that branch.
     */
    final boolean useAlternate;
    final UpdateDownloader updater;
    final UpdateInfo info;

    NtSecActivity$8(NtSecActivity activity, boolean useAlternate, UpdateDownloader updater, UpdateInfo info) {
        this.activity = activity;
        this.useAlternate = useAlternate;
        this.updater = updater;
        this.info = info;
    }

    @Override
    protected void onClick(DialogInterface dialogInterface, int i) {
        if (useAlternate) {
            updater.download(info.altUrl);
        } else {
            updater.openInBrowser(info.url);
        }
    }
}
