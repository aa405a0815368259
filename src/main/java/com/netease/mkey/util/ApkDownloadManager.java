/*
 * Downloads APK files from URLs into the app's downloads folder with FileDownloader, shows a
 * progress and completion notification for each URL, and opens the system package installer. One
 * shared instance, created by getInstance, holds the Context, the cached folder path, one
 * notification manager and builder that every download reuses, and the time of the last accepted
 * request per URL. There are two entry points. startDownload asks for storage permission, and
 * StoragePermissionCallback then downloads to resolveFilePath. download throttles repeat calls,
 * saves to a timestamped name and hands the finished file to ApkInstallHelper. Both paths report
 * through updateNotification, keyed by url.hashCode().
 */
package com.netease.mkey.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.R;
import com.netease.mkey.receiver.NotificationDownloadReceiver;
import com.netease.mkey.storage.FileDirectories;
import com.netease.mkey.widget.CommonUtils;
import com.netease.permission.PermissionManager;
import com.netease.permission.PermissionRequest2;
import com.netease.permission.core.RxPermissions;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;

public class ApkDownloadManager {
    /**
     * Log tag that DownloadListener uses for its download events.
     */
    static String TAG = "j";
    private static ApkDownloadManager instance;

    Context context;
    private String cacheDir;

    /**
     * Maps each URL to the SystemClock.elapsedRealtime() value in milliseconds at which download
     * last accepted it; entries are never removed.
     */
    private HashMap<String, Long> lastRequestTimes;

    /**
     * Returns fileName unchanged if no such file exists in parent. Otherwise it tries numbered
     * variants and returns the first free one, or the original name if numbers 1 to 99 are all
     * taken. For example, with app.apk and app(1).apk present, the result is app(2).apk.
     */
    public static String uniqueFileName(String parent, String fileName) {
        File aFile = new File(parent, fileName);

        if (!aFile.exists()) {
            return fileName;
        }

        int p = fileName.lastIndexOf('.');
        String ext = null;
        String baseName = fileName;
        // A dot at the start or end, as in ".cfg" or "name.", is not treated as an extension, so
        // the number goes after the whole name: ".cfg(1)".
        if (p != -1 && p != fileName.length() - 1 && p != 0) {
            baseName = fileName.substring(0, p);
            ext = fileName.substring(p + 1);
        }

        for (int i = 1; i < 100; ++i) {
            File nextFile;
            if (ext != null) {
                nextFile = new File(parent, String.format("%s(%d).%s", baseName, i, ext));
            } else {
                nextFile = new File(parent, String.format("%s(%d)", baseName, i));
            }

            if (!nextFile.exists()) {
                return nextFile.getName();
            }
        }
        return fileName;
    }

    /**
     * The first caller's Context is kept for the life of the instance, and FileDownloader.setup
     * runs only on that first call. Every other member relies on context, so this must be called
     * first.
     */
    public static ApkDownloadManager getInstance(Context context) {
        synchronized (ApkDownloadManager.class) {
            if (instance == null) {
                instance = new ApkDownloadManager();
                instance.context = context;
                instance.lastRequestTimes = new HashMap<>();
                FileDownloader.setup(context);
            }
            return instance;
        }
    }

    /**
     * Uses the name guessed from the URL, made unique within the download folder;
     * StoragePermissionCallback and installApk rely on it.
     */
    final String resolveFilePath(String url) {
        String dir = getDownloadDir(context);
        return new File(dir, fileNameFromUrl(url, dir)).getPath();
    }

    /**
     * Appends the current time in milliseconds to the guessed base name and keeps its extension:
     * "game.apk" becomes "game" plus the millisecond value plus ".apk". A guess of null or empty
     * falls back to the hex MD5 of the URL. The result is then passed through uniqueFileName.
     */
    public static String generateFileName(String url, String dir) {
        String fileName = URLUtil.guessFileName(url, null, null);
        if (!TextUtils.isEmpty(fileName)) {
            int p = fileName.lastIndexOf('.');

            String baseName = null;
            String ext = null;

            if (p != -1 && p != fileName.length() - 1 && p != 0) {
                baseName = fileName.substring(0, p);
                ext = fileName.substring(p + 1);
            }
            fileName = baseName + System.currentTimeMillis();
            fileName = TextUtils.isEmpty(ext) ? fileName : fileName + "." + ext;
        } else {
            // generate unique file name using md5 digest
            fileName = CommonUtils.bytesToHex(CommonUtils.md5Digest(url));
        }

        return uniqueFileName(dir, fileName);
    }

    private String resolveGeneratedPath(String url) {
        String dir = getDownloadDir(context);
        return new File(dir, generateFileName(url, dir)).getPath();
    }

    /**
     * Unlike generateFileName, this adds no timestamp, so the same URL maps to the same name until
     * a file of that name exists.
     */
    public static String fileNameFromUrl(String url, String dir) {
        String fileName = URLUtil.guessFileName(url, null, null);
        if (fileName == null) {
            // generate unique file name using md5 digest
            fileName = CommonUtils.bytesToHex(CommonUtils.md5Digest(url));
        }
        return uniqueFileName(dir, fileName);
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    final void updateProgressNotification(String url, int progress, int total, boolean done) {
        updateNotification(url, progress, total, done, "", "");
    }

    /**
     * The first call creates the channel (on API 26 and later, with lights, vibration and sound
     * off) and the shared builder. Any failure while creating the channel is only printed. Because
     * download's error listener uses notificationManager and notificationBuilder directly, this
     * method has to run before that listener fires.
     */
    private void updateNotification(String url, int progress, int total, boolean done, String apkPath, String deeplink) {
        if (notificationManager == null || notificationBuilder == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                try {
                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel("com.netease.mkey_channel_apk_download");
                    if (notificationChannel == null) {
                        notificationChannel = new NotificationChannel("com.netease.mkey_channel_apk_download", "com.netease.mkey_channel_apk_download", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.enableLights(false);
                        notificationChannel.enableVibration(false);
                        notificationChannel.setVibrationPattern(null);
                        notificationChannel.setSound(null, null);
                        notificationChannel.setDescription("com.netease.mkey_channel_apk_download");
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notificationBuilder = new NotificationCompat.Builder(context, "com.netease.mkey_channel_apk_download");
            notificationBuilder.setSmallIcon(R.mipmap.icon);
        }

        // The title uses the name guessed from the URL rather than the real download path, so it
        // can differ from the file on disk, for example "x(1).apk" when x.apk already exists.
        String fileName = ApkDownloadManager.fileNameFromUrl(url, getDownloadDir(context));
        // One notification per URL: progress, done and error updates for the same URL replace each
        // other.
        int notificationId = url.hashCode();
        if (done) {
            // A non-empty deeplink means the finished download is handed straight to the
            // installer, so the notification is removed instead of offering a tap to open.
            if (!TextUtils.isEmpty(deeplink)) {
                notificationManager.cancel(notificationId);
                return;
            }
            notificationBuilder.setContentTitle(fileName + "下载完成");
            notificationBuilder.setContentText("点击打开" + fileName);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setProgress(100, 100, false);
            notificationBuilder.setAutoCancel(true);

            Intent intent = new Intent(context, NotificationDownloadReceiver.class);
            intent.putExtra("type", "apkDownload");
            intent.putExtra("apkDownloadUrl", url);
            intent.putExtra("apkDownloadFilePath", apkPath);

            // The request code matches the notification id, and FLAG_CANCEL_CURRENT replaces any
            // earlier PendingIntent for this URL, so the tap always carries the latest file path.
            PendingIntent pi = PendingIntent.getBroadcast(
                    context,
                    url.hashCode(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
            notificationBuilder.setContentIntent(pi);
        } else {
            notificationBuilder.setProgress(total, progress, false);
            notificationBuilder.setContentTitle("正在下载" + fileName);
            notificationBuilder.setContentText("正在下载" + fileName);
            notificationBuilder.setAutoCancel(false);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Does nothing if no Activity is in the foreground or no permission helper exists for it. The
     * download starts only in StoragePermissionCallback.onGranted, and this path has no throttle.
     */
    public void startDownload(String url) {
        Activity currentActivity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (currentActivity == null) return;

        RxPermissions permissions = PermissionManager.getInstance().getRxPermissionsForContext(currentActivity);
        if (permissions != null) {
            StoragePermissionCallback cb = new StoragePermissionCallback(this, url);
            PermissionRequest2.Builder pb = new PermissionRequest2.Builder();
            pb.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            pb.setRationale(currentActivity.getString(R.string.permission_explanation_storage));
            pb.setSettingsDialogEnabled(true);
            permissions.request(cb, pb.build());
        }
    }

    /**
     * A second call for the same URL less than 2000 ms after an accepted one is dropped. For
     * example, calls at t=10000 and t=11500 start one download, and a call at t=12100 starts
     * another. The apkPath argument is used as the deeplink for notifications and as the
     * PackageTarget for installation.
     */
    public void download(Activity activity, String url, String apkPath){
        Long lastRequestTime = lastRequestTimes.get(url);
        Long now = SystemClock.elapsedRealtime();
        if (lastRequestTime != null && (now - lastRequestTime) < 2000) {
            return;
        }
        lastRequestTimes.put(url, now);

        String path = resolveGeneratedPath(url);

        // Shows an initial 0/100 progress and also creates the shared notification objects that
        // the error listener below uses.
        updateNotification(url, 0, 100, false, path, apkPath);
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        task.setPath(path);
        // FileDownloader retries a failed download up to 3 times before error is called.
        task.setAutoRetryTimes(3);
        task.setListener(new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                // The finished file is passed to ApkInstallHelper here rather than installed by
                // this class's installApk.
                updateNotification(url, 1, 1, true, path, apkPath);
                ApkInstallHelper.getInstance().requestPermissionAndInstall(activity, path,
                        new ApkInstallHelper.PackageTarget(apkPath));
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateNotification(url, soFarBytes, totalBytes, false, path, apkPath);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                String fileName = ApkDownloadManager.fileNameFromUrl(url, getDownloadDir(context));
                // Removes the progress bar and the tap action so that the failure notice opens
                // nothing, and lets it be dismissed by a tap.
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentTitle(fileName + "下载失败");
                notificationBuilder.setContentText(fileName + "下载失败");
                notificationBuilder.setContentIntent(null);
                notificationBuilder.setAutoCancel(true);
                notificationManager.notify(url.hashCode(), notificationBuilder.build());
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }
        });
        task.start();
    }

    /**
     * Resolved from FileDirectories on the first call and cached in cacheDir; the context argument
     * does not affect the result.
     */
    public String getDownloadDir(Context context) {
        if (cacheDir == null) {
            File dir = new File(FileDirectories.getDownloadsDir());
            cacheDir = dir.getPath();
        }
        return cacheDir;
    }

    public void installApk(String url, String path) {
        // path may be empty, then it is derived from the url
        File apk;
        // An empty path is derived from the URL through resolveFilePath.
        if (TextUtils.isEmpty(path)) {
            apk = new File(resolveFilePath(url));
        } else {
            apk = new File(path);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 24 and later, the file is shared through the app's FileProvider as a content URI
        // with temporary read permission, because file URIs may not be passed to other apps there.
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(context, "com.netease.mkey.fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // On API 26 and later, without permission to install packages, the app settings screen
            // opens and the installer does not start; the user has to trigger the install again.
            if (Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls()) {
                AppSettingsOpener.open(context);
                return;
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }

        // Returns silently if no activity can handle the install intent.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
