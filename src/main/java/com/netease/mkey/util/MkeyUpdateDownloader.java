/*
 * Downloads an update APK for this app from a given URL to a fixed versioned path in the downloads
 * folder, shows its progress in a notification on its own channel, and opens the package installer
 * when the download finishes. One shared instance holds the state of a single current download:
 * url, apkPath and the completed flag. download resets completed and sets url before the first
 * notification update, because every update uses url.hashCode() as the notification id. Each
 * progress event from FileDownloader passes through updateNotification, and the first event marked
 * done also triggers installApk.
 */
package com.netease.mkey.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.netease.mkey.R;
import com.netease.mkey.receiver.NotificationDownloadReceiver;
import com.netease.mkey.storage.FileDirectories;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class MkeyUpdateDownloader {
    private static MkeyUpdateDownloader instance;
    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set by the first update marked done; after that, every further update is ignored until
     * download resets it.
     */
    private boolean completed;
    private String url;
    private String apkPath;

    public static MkeyUpdateDownloader getInstance(Context context) {
        synchronized (MkeyUpdateDownloader.class) {
            if (instance == null) {
                instance = new MkeyUpdateDownloader();
                instance.context = context;
                FileDownloader.setup(context);
            }
            return instance;
        }
    }

    /**
     * Builds a path such as downloads/mkey/mkey_42.apk on the first call and caches it in apkPath,
     * which installApk also reads. Later calls return the cached path whatever version they pass.
     */
    private String getApkPath(int version) {
        if (apkPath == null) {
            apkPath = getDownloadDir(context) + "/mkey/mkey_" + version + ".apk";
        }
        return apkPath;
    }

    private void updateNotification(int progress, int total, boolean done) {
        // This guard makes the completion notification and the automatic install happen once per
        // download, even if FileDownloader reports completion or progress again.
        if (completed) {
            return;
        } else {
            completed = done;
        }
        if (notificationManager == null || notificationBuilder == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                try {
                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel("com.netease.mkey_channel_mkey_update");
                    if (notificationChannel == null) {
                        notificationChannel = new NotificationChannel("com.netease.mkey_channel_mkey_update", "com.netease.mkey_channel_mkey_update", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.enableLights(false);
                        notificationChannel.enableVibration(false);
                        notificationChannel.setVibrationPattern(null);
                        notificationChannel.setSound(null, null);
                        notificationChannel.setDescription("com.netease.mkey_channel_mkey_update");
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notificationBuilder = new NotificationCompat.Builder(context, "com.netease.mkey_channel_mkey_update");
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
            notificationBuilder.setSmallIcon(R.mipmap.icon);
        }
        if (done) {
            completed = true;
            notificationBuilder.setContentTitle("示例将军令下载完成");
            notificationBuilder.setContentText("点击安装示例将军令");
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setProgress(100, 100, false);
            notificationBuilder.setAutoCancel(true);
            Intent intent = new Intent(context, NotificationDownloadReceiver.class);
            intent.putExtra("type", "mkeyUpdate");

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, and
            // the intent carries only the type extra, so the receiver has to find the APK by its
            // own means.
            PendingIntent pi = PendingIntent.getBroadcast(
                    context,
                    url.hashCode(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(pi);

            // Installation starts straight away on completion, in addition to the tap action set
            // above.
            installApk();
        } else {
            notificationBuilder.setProgress(total, progress, false);
            notificationBuilder.setContentTitle("正在下载示例将军令");
            notificationBuilder.setContentText("正在下载示例将军令");
            notificationBuilder.setAutoCancel(false);
        }
        notificationManager.notify(url.hashCode(), notificationBuilder.build());
    }

    /**
     * The previous download's completed flag is cleared here. Without this, no notifications or
     * install would happen for a second download in the same process.
     */
    public void download(String url, int version) {
        completed = false;
        this.url = url;
        updateNotification(0, 100, false);
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        task.setPath(getApkPath(version));
        task.setListener(new FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                updateNotification(1, 1, true);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateNotification(soFarBytes, totalBytes, false);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {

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

    // Written from its caller (the settings list): whether there is a folder to download to.
    public boolean isAvailable() {
        return FileDirectories.getDownloadsDir() != null;
    }

    /**
     * Recomputed on every call, and the context argument does not affect it. It needs
     * FileDirectories.getDownloadsDir() to be non-null, which isAvailable checks.
     */
    public String getDownloadDir(Context context) {
        File dir = new File(FileDirectories.getDownloadsDir());
        return dir.getPath();
    }

    /**
     * Expects apkPath to have been set by an earlier download.
     */
    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(context, "com.netease.mkey.fileprovider", new File(apkPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Without permission to install packages on API 26 and later, the app settings screen
            // opens instead and the installer does not start.
            if (Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls()) {
                AppSettingsOpener.open(context);
                return;
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }
        try {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                // Unlike ApkDownloadManager.installApk, this shows a toast when no activity can
                // open the APK.
                Toast.makeText(context, "无法打开下载的文件", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
