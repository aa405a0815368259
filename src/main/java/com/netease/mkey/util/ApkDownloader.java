/*
 * Launches the package installer for APK downloads that the download manager reports as finished.
 * The receiver built in the constructor takes the download id from the completion broadcast and
 * looks it up in the static pendingDownloads map. A known id is removed from the map, and the
 * receiver unregisters itself from the stored application context once the map is empty. It then
 * queries DownloadManager for that id, stops if no row exists or the status is not successful, and
 * builds an install intent from the row's local file path. The DownloadManager instance is fetched
 * lazily and then reused.
 */
package com.netease.mkey.util;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import androidx.collection.ArrayMap;

import java.io.File;

public class ApkDownloader {
    /**
     * Empty value type for the map; only whether a download id has an entry matters.
     */
    private static final class DownloadMarker {

    }

    /**
     * Static, so it is shared by every ApkDownloader instance; keys are DownloadManager download
     * ids and the initial capacity is 1000.
     */
    private static ArrayMap<Long, DownloadMarker> pendingDownloads = new ArrayMap<Long, DownloadMarker>(1000);
    private Context context;
    private DownloadManager downloadManager;

    public ApkDownloader(Context context) {
        new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    handleDownloadComplete(context, intent);
                }
            }

            @TargetApi(11)
            private void handleDownloadComplete(Context context, Intent intent) {
                // Falls back to 0 when the broadcast carries no id, and 0 then matches only if it
                // was put in the map.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Completion broadcasts for ids that are not in the map are ignored.
                DownloadMarker marker = pendingDownloads.get(downloadId);
                if (marker == null) {
                    return;
                }
                pendingDownloads.remove(downloadId);
                // Unregisters only after the last tracked download completes, so one receiver
                // handles several downloads running at once.
                if (pendingDownloads.size() == 0) {
                    ApkDownloader.this.context.unregisterReceiver(this);
                }

                DownloadManager downloadManager = getDownloadManager();
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);

                // No row means the download record no longer exists; the cursor is closed on every
                // return path.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                // Failed, paused or pending downloads end here without an install attempt.
                if (DownloadManager.STATUS_SUCCESSFUL != status) {
                    cursor.close();
                    return;
                }

                String localPathString = cursor.getString(cursor
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                String mimetype = cursor.getString(cursor
                        .getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // for Android 7.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(
                            ApkDownloader.this.context, "com.netease.mkey.fileprovider", new File(localPathString));
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // On API 26 and later, the app needs the user's permission to install
                    // packages; without it, the settings screen is opened and this download is not
                    // installed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        !ApkDownloader.this.context.getPackageManager().canRequestPackageInstalls()) {
                        AppSettingsOpener.openInstallPermissionSettings(ApkDownloader.this.context);
                        cursor.close();
                        return;
                    }
                } else {
                    installIntent.setDataAndType(Uri.fromFile(new File(localPathString)),"application/vnd.android.package-archive");
                }
                // Checks that some activity can handle the intent before startActivity, which
                // would otherwise throw; if none can, a toast is shown.
                if (installIntent.resolveActivity(ApkDownloader.this.context.getPackageManager()) != null) {
                    ApkDownloader.this.context.startActivity(installIntent);
                } else {
                    Toast.makeText(ApkDownloader.this.context, "无法打开下载的文件", Toast.LENGTH_LONG).show();
                }
                cursor.close();
            }
        };
        // Stores the application context, which is what the receiver later uses to unregister,
        // start activities and show toasts.
        this.context = context.getApplicationContext();
    }

    @TargetApi(11)
    private DownloadManager getDownloadManager() {
        // Looked up once and cached in the field for later queries.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

}
