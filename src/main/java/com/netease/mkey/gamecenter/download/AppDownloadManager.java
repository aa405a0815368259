/*
 * Tracks game APK downloads and installs, keeping one DownloadTask per download URL and pushing
 * every state change through dispatchState to the listeners registered for that URL. Callers
 * register with addListener, rebuild an AppInfo's state with restoreState from the installed
 * version and FileDownloader's stored progress, and queue work with startDownload once storage
 * permission is granted. One shared FileDownloader listener writes state and sizes into the
 * AppInfo on each callback and launches the installer on completion. checkInstalled,
 * checkUninstalled and broadcastStates scan a snapshot of the tasks on an IO thread and dispatch
 * the results on the main thread.
 */
package com.netease.mkey.gamecenter.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.R;
import com.netease.mkey.core.Logger;
import com.netease.mkey.gamecenter.DataStructure;
import com.netease.mkey.gamecenter.SystemUtils;
import com.netease.mkey.storage.FileDirectories;
import com.netease.mkey.util.AppSettingsOpener;
import com.netease.permission.PermissionManager;
import com.netease.permission.PermissionCallback;
import com.netease.permission.core.RxPermissions;
import com.netease.permission.PermissionRequest2;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import app.toast2.ToastHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AppDownloadManager {
    private static AppDownloadManager instance;
    /**
     * Application context, so the singleton never holds on to an activity.
     */
    private Context appContext;
    private FileDownloadListener downloadListener;
    /**
     * Bound to the main looper so dispatchState always runs listener callbacks on the main thread,
     * whatever thread the download callbacks use.
     */
    private Handler mainHandler;
    private String downloadDir;

    /**
     * Keyed by AppInfo.downloadUrl; every download callback finds its entry by task.getUrl(), so
     * only URLs registered through addListener get state updates.
     */
    private HashMap<String, DownloadTask> tasks;

    private AppDownloadManager(Context context) {
        appContext = context.getApplicationContext();
        tasks = new HashMap<>();
        mainHandler = new Handler(context.getMainLooper());
    }

    private void createDownloadListener() {
        // The large-file variant reports sizes as long, so APKs over 2 GB still give correct byte
        // counts. Every callback ignores URLs that have no DownloadTask.
        downloadListener = new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                DownloadTask dt = tasks.get(task.getUrl());
                if (dt == null) return;
                DataStructure.AppInfo info = dt.getInfo();
                Logger.debug("pending:" + info.id + " :" + info.downloadUrl);
                // Records the FileDownloader id as soon as the task is pending, so pauseDownload
                // can pause it before any progress arrives.
                info.downloadId = task.getId();
            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                DownloadTask dt = tasks.get(task.getUrl());
                if (dt == null) return;
                DataStructure.AppInfo info = dt.getInfo();
                Logger.debug("progress:" + info.id + " : " + soFarBytes + " : " + totalBytes);
                info.downloadId = task.getId();
                // downloading
                info.state = 2;
                info.downloadedSize = soFarBytes;
                info.totalSize = totalBytes;
                // Posts to the main thread; the AppInfo changed here is the same object the
                // DownloadTask hands to listeners.
                dispatchState(info);
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                DownloadTask dt = tasks.get(task.getUrl());
                if (dt == null) return;
                DataStructure.AppInfo info = dt.getInfo();
                Logger.debug("paused:" + info.id);
                // paused
                info.state = 3;
                info.downloadedSize = soFarBytes;
                info.totalSize = totalBytes;
                dispatchState(info);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                DownloadTask dt = tasks.get(task.getUrl());
                if (dt == null) return;
                DataStructure.AppInfo info = dt.getInfo();
                Logger.debug("completed:" + info.id + " :" + info.downloadUrl);
                // downloaded
                info.state = 5;
                dispatchState(info);
                // If install permission is missing on Android O or later, installApk only opens
                // settings and the state stays 5; checkInstalled later moves it to 7 once the
                // package shows up.
                installApk(info);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                DownloadTask dt = tasks.get(task.getUrl());
                if (dt == null) return;
                DataStructure.AppInfo info = dt.getInfo();
                Logger.debug("error:" + info.id + " :" + e.getMessage());
                // download failed
                info.state = 4;
                // Sizes are left at their last progress values, so listeners can still show how
                // far it got.
                dispatchState(info);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                DownloadTask dt = tasks.get(task.getUrl());
                if (dt == null) return;
                DataStructure.AppInfo info = dt.getInfo();
                Logger.debug("warn:" + info.id);
            }
        };
    }

    /**
     * Setup of FileDownloader and creation of the shared listener happen only once, inside the
     * lock, when the singleton is first built.
     */
    public static AppDownloadManager getInstance(Context c) {
        if (instance == null) {
            synchronized (AppDownloadManager.class) {
                if (instance == null) {
                    instance = new AppDownloadManager(c);
                    FileDownloader.setup(c);
                    instance.createDownloadListener();
                }
            }
        }
        return instance;
    }

    /**
     * For id 42 and version 7 this gives <downloadDir>/games/42_7.apk. The same path is used to
     * download, generate the task id, install and delete, so each new version gets its own file.
     */
    private String getApkPath(DataStructure.AppInfo info) {
        return getDownloadDir(appContext) + "/games/" + info.id + "_" + info.version + ".apk";
    }

    /**
     * Copied under the lock so the IO-thread scans below never iterate the map while addListener
     * inserts into it.
     */
    private ArrayList<DownloadTask> snapshotTasks() {
        synchronized (tasks) {
            return new ArrayList<>(tasks.values());
        }
    }

    /**
     * Re-dispatches the current AppInfo of every known task, so all listeners get refreshed.
     */
    public void broadcastStates() {
        Observable.create(new ObservableOnSubscribe<DataStructure.AppInfo>() {
                    @Override
                    public void subscribe(ObservableEmitter<DataStructure.AppInfo> emitter) throws Exception {
                        for (DownloadTask dt : snapshotTasks()) {
                            emitter.onNext(dt.getInfo());
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataStructure.AppInfo>() {
                    @Override
                    public void accept(DataStructure.AppInfo data) throws Exception {
                        Logger.debug("broadcast state:" + data.id);
                        dispatchState(data);
                    }
                });
    }

    /**
     * Only entries in state 5 are checked. With a downloaded version of 12, an installed version
     * code of 12 or more moves the entry to 7 and deletes the APK; 11 leaves it at 5.
     */
    public void checkInstalled() {
        Observable.create(new ObservableOnSubscribe<DataStructure.AppInfo>() {
                    @Override
                    public void subscribe(ObservableEmitter<DataStructure.AppInfo> emitter) throws Exception {
                        for (DownloadTask dt : snapshotTasks()) {
                            DataStructure.AppInfo info = dt.getInfo();
                            Logger.debug("checking install:" + info.id);
                            if (info.state == 5) {
                                int code = SystemUtils.getVersionCode(appContext, info.packageName);
                                if (code >= info.version) {
                                    info.isInstalled = true;
                                    info.state = 7;
                                    // Deletion runs on its own thread, so the scan does not wait
                                    // for file I/O.
                                    deleteApkFile(info);
                                    emitter.onNext(info);
                                }
                            }
                        }
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataStructure.AppInfo>() {
                    @Override
                    public void accept(DataStructure.AppInfo info) throws Exception {
                        Logger.debug("notify installed:" + info.id);
                        dispatchState(info);
                    }
                });
    }

    /**
     * Entries marked installed (7 or 1) whose package now reports a negative version code are
     * reset to state 0 and not installed.
     */
    public void checkUninstalled() {
        Observable.create(new ObservableOnSubscribe<DataStructure.AppInfo>() {
                    @Override
                    public void subscribe(ObservableEmitter<DataStructure.AppInfo> emitter) throws Exception {
                        for (DownloadTask dt : snapshotTasks()) {
                            DataStructure.AppInfo info = dt.getInfo();
                            if (info.state == 7
                                    || info.state == 1) {
                                int code = SystemUtils.getVersionCode(appContext, info.packageName);
                                if (code < 0) {
                                    info.isInstalled = false;
                                    info.state = 0;
                                    emitter.onNext(info);
                                }
                            }
                        }
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataStructure.AppInfo>() {
                    @Override
                    public void accept(DataStructure.AppInfo info) throws Exception {
                        Logger.debug("notify uninstalled:" + info.id);
                        dispatchState(info);
                    }
                });
    }

    // drops listeners that have already been garbage-collected
    public void pauseAll() {
        for (String url : tasks.keySet()) {
            tasks.get(url).removeClearedListeners();
        }
    }

    /**
     * Fire-and-forget; the result of delete is ignored, so a missing file is not an error.
     */
    public void deleteApkFile(final DataStructure.AppInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new File(getApkPath(info)).delete();
            }
        }).start();
    }

    public String getDownloadDir(Context c) {
        // Resolved from FileDirectories on first use and cached for every later call.
        if (downloadDir == null) downloadDir = new File(FileDirectories.getDownloadsDir()).getPath();
        return downloadDir;
    }

    /**
     * Returns true only when an installer activity was actually started. On Android N and later
     * the APK is shared through a FileProvider content URI with a read grant, since file URIs
     * given to other apps are rejected there.
     */
    public boolean installApk(DataStructure.AppInfo info) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int targetVersion = Build.VERSION.SDK_INT;
        if (targetVersion >= android.os.Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(appContext, "com.netease.mkey.fileprovider", new File(getApkPath(info)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            if (targetVersion >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = appContext.getPackageManager().canRequestPackageInstalls();
                // On Android O and later, without permission to request installs, the user is sent
                // to the settings screen and the install must be triggered again later.
                if (!hasInstallPermission) {
                    AppSettingsOpener.openInstallPermissionSettings(appContext);
                    return false;
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(getApkPath(info))), "application/vnd.android.package-archive");
        }

        // A null resolve means no activity handles APK views, and the method falls through to
        // false.
        if (intent.resolveActivity(appContext.getPackageManager()) != null) {
            try {
                appContext.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uses the id saved by the listener or restoreState. State 3 is dispatched at once; the later
     * paused callback sets it again, this time with sizes.
     */
    public void pauseDownload(DataStructure.AppInfo info) {
        FileDownloader.getImpl().pause(info.downloadId);
        info.state = 3;
        dispatchState(info);
    }

    /**
     * The AppInfo passed first for a URL becomes that task's info; later calls for the same URL
     * only add the listener. Listeners are held weakly, so the caller must keep its own reference.
     */
    public void addListener(DataStructure.AppInfo info, AppStateListener listener) {
        synchronized (tasks) {
            if (tasks.get(info.downloadUrl) == null) {
                tasks.put(info.downloadUrl, new DownloadTask(info));
            }
            tasks.get(info.downloadUrl).addListener(listener);
        }
    }

    /**
     * Runs synchronously on the calling thread. An installed version at or above info.version
     * gives 7 and stops; an older installed version gives 1 and falls through, as does an absent
     * package, so download progress can override it.
     */
    public void restoreState(DataStructure.AppInfo info) {
        int code = SystemUtils.getVersionCode(appContext, info.packageName);
        if (code >= 0) {
            info.isInstalled = true;
            // already installed? already the newest version?
            if (code >= info.version) {
                info.state = 7;
                return;
            }
            info.state = 1;
        } else {
            info.isInstalled = false;
        }
        // not installed or out of date
        int taskId = FileDownloadUtils.generateId(info.downloadUrl,
                getApkPath(info));
        // The id is generated from the same URL and path startDownload uses, so it matches any
        // task that was started earlier.
        byte status = FileDownloader.getImpl()
                .getStatus(taskId, getApkPath(info));
        long sofar = FileDownloader.getImpl().getSoFar(
                taskId);
        long total = FileDownloader.getImpl().getTotal(
                taskId);
        Logger.debug("app:" + info.id + " status:" + status + " downloadId:" + taskId + " sofar:" + sofar + " total:" + total);
        // Status 0 with no bytes means nothing is known about this download, so the state set
        // above is kept. If bytes exist, it is handled as paused (-2) so the partial progress can
        // be shown.
        if (status == 0) {
            if (sofar == 0) return;
            else status = -2;
        }
        Logger.debug("restore " + info.id + " :" + status);
        info.downloadId = taskId;
        // In-progress statuses map to state 2 with the current byte counts.
        if (FileDownloadStatus.isIng(status)) {
            info.state = 2;
            info.downloadedSize = FileDownloader.getImpl().getSoFar(taskId);
            info.totalSize = FileDownloader.getImpl().getTotal(taskId);
            return;
        }
        // Any status other than the ones handled here leaves the state as it was.
        if (status == -3) {
            //downloaded
            info.state = 5;
        } else if (status == -2) {
            info.state = 3;
            info.downloadedSize = FileDownloader.getImpl().getSoFar(taskId);
            info.totalSize = FileDownloader.getImpl().getTotal(taskId);
        }
    }

    /**
     * Needs a current activity to ask for permission; if none exists, or no RxPermissions is
     * available for it, nothing happens.
     */
    public void startDownload(final DataStructure.AppInfo info) {
        Logger.debug("start download:" + info.id + " url:" + info.downloadUrl);
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) return;
        RxPermissions permissions = PermissionManager.getInstance().getRxPermissionsForContext(activity);
        if (permissions != null) {
            PermissionCallback callback = new PermissionCallback() {
                @Override
                public void onGranted() {
                    BaseDownloadTask task = FileDownloader.getImpl().create(info.downloadUrl);
                    task.setPath(getApkPath(info));
                    task.setListener(downloadListener);
                    // Each download is created with the APK path, the shared listener and two
                    // automatic retries. It is then enqueued, and the queue is started for
                    // downloadListener with isSerial false, so queued tasks run in parallel.
                    task.setAutoRetryTimes(2);
                    task.asInQueueTask().enqueue();
                    FileDownloader.getImpl().start(downloadListener, false);
                }

                @Override
                public void onDenied(boolean b) {
                    if (b) ToastHelper.show(appContext, "权限不足！请为将军令开启“存储”权限");
                }

                @Override
                public void onShowRationale() {
                    ToastHelper.show(appContext, "权限不足！请为将军令开启“存储”权限");
                }
            };
            PermissionRequest2.Builder pr2 = new PermissionRequest2.Builder();
            pr2.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            pr2.setRationale(activity.getString(R.string.permission_explanation_storage));
            pr2.setSettingsDialogEnabled(true);
            permissions.request(callback, pr2.build());
        }
    }

    /**
     * A URL never passed to addListener is ignored.
     */
    public void removeListener(DataStructure.AppInfo info, AppStateListener listener) {
        DownloadTask task = tasks.get(info.downloadUrl);
        if (task == null) return;
        task.removeListener(listener);
    }

    /**
     * States for URLs with no task are dropped. The AppInfo passed in replaces the task's info on
     * the main thread, and then the live listeners are notified.
     */
    public void dispatchState(final DataStructure.AppInfo info) {
        final DownloadTask task = tasks.get(info.downloadUrl);
        if (task == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.setInfo(info);
            }
        });
    }
}
