/*
 * Handles the result of the storage permission request made by ApkDownloadManager.startDownload,
 * for one URL. When permission is granted it starts a FileDownloader task at the manager's
 * resolveFilePath and reports through DownloadListener. If permission is denied permanently, or a
 * rationale is due, it shows a toast asking the user to enable storage permission.
 */
package com.netease.mkey.util;

import app.toast2.ToastHelper;

import com.netease.permission.PermissionCallback;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

class StoragePermissionCallback implements PermissionCallback {

    final ApkDownloadManager m;
    final String url;

    StoragePermissionCallback(ApkDownloadManager manager, String url0){
        m = manager;
        url = url0;
    }

    @Override
    public void onGranted() {
        // Shows the 0/100 progress notification first, which also creates the manager's shared
        // notification objects.
        m.updateProgressNotification(url, 0, 100, false);
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        task.setPath(m.resolveFilePath(url));
        task.setListener(new DownloadListener(this));
        task.start();
    }

    @Override
    public void onDenied(boolean permanent) {
        // A denial that is not permanent shows nothing, so the user can simply trigger the
        // download again.
        if (permanent) {
            ToastHelper.show(m.context, "权限不足！请为将军令开启“存储”权限");
        }
    }

    @Override
    public void onShowRationale() {
        ToastHelper.show(m.context, "权限不足！请为将军令开启“存储”权限");
    }
}
