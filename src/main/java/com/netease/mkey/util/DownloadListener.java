package com.netease.mkey.util;

import com.netease.mkey.log.Logger;

import g.f.a.a;
import g.f.a.i_2;

class DownloadListener extends i_2 {

    final StoragePermissionCallback callback;

    DownloadListener(StoragePermissionCallback callback0){
        callback = callback0;
    }

    @Override
    protected void b(a task) {
        Logger.info(ApkDownloadManager.TAG, "completed: " + task + " ");
        callback.m.updateProgressNotification(callback.url, 1, 1, true);
    }

    @Override
    protected void f(a task, int soFarBytes, int totalBytes) {
        Logger.info(ApkDownloadManager.TAG, "paused: " + task + " " + soFarBytes + " " + totalBytes);
    }

    @Override
    protected void h(a task, int soFarBytes, int totalBytes) {
        Logger.info(ApkDownloadManager.TAG, "progress: " + task + " " + soFarBytes + " " + totalBytes);
        callback.m.updateProgressNotification(callback.url, soFarBytes, totalBytes, false);
    }

    @Override
    protected void d(a task, Throwable e) {
        Logger.info(ApkDownloadManager.TAG, "error: " + task + " " + e);
    }

    @Override
    protected void g(a task, int soFarBytes, int totalBytes) {
        Logger.info(ApkDownloadManager.TAG, "pending: " + task + " " + soFarBytes + " " + totalBytes);
    }

    @Override
    protected void k(a task) {
        Logger.info(ApkDownloadManager.TAG, "warn: " + task);
    }
}
