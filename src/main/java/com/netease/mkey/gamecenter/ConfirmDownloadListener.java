/*
 * Dialog click handler that starts the download for the app captured by its DownloadClickListener,
 * through that listener's activity.
 */
package com.netease.mkey.gamecenter;

import android.content.DialogInterface;

class ConfirmDownloadListener implements DialogInterface.OnClickListener {
    final DownloadClickListener downloadListener;
    ConfirmDownloadListener(DownloadClickListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        // The click just opens the download, whichever dialog button this handler is attached to.
        downloadListener.binder.activity.openDownload(downloadListener.appInfo);
    }
}
