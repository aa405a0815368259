/*
 * Receives FileDownloader events for downloads started by StoragePermissionCallback. It logs each
 * event under ApkDownloadManager.TAG and passes progress and completion to the manager's
 * notification, using the manager and URL held by the callback. Errors are only logged, so the
 * notification stays at its last progress.
 */
package com.netease.mkey.util;

import com.netease.mkey.log.Logger;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

class DownloadListener extends FileDownloadListener {

    final StoragePermissionCallback callback;

    DownloadListener(StoragePermissionCallback callback0){
        callback = callback0;
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        Logger.info(ApkDownloadManager.TAG, "completed: " + task + " ");
        // A completion with empty file path and deeplink shows the "tap to open" notification,
        // whose intent carries an empty file path extra.
        callback.m.updateProgressNotification(callback.url, 1, 1, true);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Logger.info(ApkDownloadManager.TAG, "paused: " + task + " " + soFarBytes + " " + totalBytes);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Logger.info(ApkDownloadManager.TAG, "progress: " + task + " " + soFarBytes + " " + totalBytes);
        callback.m.updateProgressNotification(callback.url, soFarBytes, totalBytes, false);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        Logger.info(ApkDownloadManager.TAG, "error: " + task + " " + e);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Logger.info(ApkDownloadManager.TAG, "pending: " + task + " " + soFarBytes + " " + totalBytes);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        Logger.info(ApkDownloadManager.TAG, "warn: " + task);
    }
}
