/*
 * Opens a downloaded file once DownloadManager reports that its download finished. A static map,
 * shared by every instance, links caller keys to download ids. The receiver matches the
 * broadcast's id against that map; on ACTION_DOWNLOAD_COMPLETE it removes the entry and queries
 * DownloadManager for the status. If the download succeeded, it launches an ACTION_VIEW intent for
 * the local file with its MIME type, or shows a toast when no app can open it. Broadcasts for ids
 * not in the map are ignored.
 */
package com.netease.mkey.util;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.netease.mkey.core.Logger;

import java.io.File;
import java.util.HashMap;

public class DownloadCompleteReceiver {
    /**
     * Static, so ids registered through one instance are visible to all of them; an entry is
     * removed only when its completion broadcast arrives.
     */
    private static HashMap<String, Long> downloadIds = new HashMap<>();
    private Context context;
    private DownloadManager downloadManager;

    public DownloadCompleteReceiver(Context context) {
        this.context = context;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 when the extra is absent, which matches only if some entry stores id
            // 0.
            long mDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Logger.debug("download id:" + mDownloadId);

            String key = null;
            for (String k : downloadIds.keySet()) {
                // Unboxes the stored Long for a linear search; the first key with a matching id
                // wins.
                if (mDownloadId == downloadIds.get(k)) {
                    key = k;
                    break;
                }
            }

            if (key == null) {
                return;
            }

            String action = intent.getAction();
            Logger.debug("action:" + action);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                downloadIds.remove(key);
                DownloadManager.Query req = new DownloadManager.Query();
                req.setFilterById(mDownloadId);
                Cursor c = getDownloadManager().query(req);
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        Uri uri;

                        // From API 24 the content URI from COLUMN_LOCAL_URI is used; older
                        // versions wrap the COLUMN_LOCAL_FILENAME path as a file URI.
                        if (Build.VERSION.SDK_INT > 23) {
                            uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        } else {
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            uri = Uri.fromFile(new File(uriString));
                        }

                        String mimeString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

                        Logger.debug(uri.toString());
                        Logger.debug(mimeString);

                        Intent open = new Intent(Intent.ACTION_VIEW);
                        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        open.setDataAndType(uri, mimeString);
                        Context appContext = DownloadCompleteReceiver.this.context;
                        // The handler is resolved first so read permission is granted to exactly
                        // that package before it is launched; FLAG_ACTIVITY_NEW_TASK allows
                        // starting from a non-activity context.
                        ComponentName comp = open.resolveActivity(appContext.getPackageManager());
                        if (comp != null) {
                            appContext.grantUriPermission(comp.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            appContext.startActivity(open);
                        } else {
                            Toast.makeText(appContext, "无法打开下载的文件", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private DownloadManager getDownloadManager() {
        // Looked up once and cached for later queries.
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    public boolean supportsDownloadManager() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

}
