/*
 * Fetches the wallpaper catalog from the root prefix's "wallpapers" path, converts it to its
 * compat form and picks the group for the product_id extra, all off the main thread. On the main
 * thread the result is always passed to bindConfig, and a null result first shows a message.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;

import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.util.HttpClient2;
import com.netease.mkey.widget.CommonUtils;

/**
 * Written from its callers (no copy stands in the tree): fetches the wallpaper catalog from the app's
 * server and hands the list the set of the game in extra "product_id"; a failed fetch or a game with
 * no set leaves the list empty and says why.
 */
class WallpaperListLoadTask extends AsyncTask<Void, Void, DataStructure.WallpaperCatalog.WallpaperGroup> {
    private final WallpaperListActivity activity;
    private String error;

    WallpaperListLoadTask(WallpaperListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected DataStructure.WallpaperCatalog.WallpaperGroup doInBackground(Void... params) {
        try {
            String json = HttpClient2.requestString(HttpClient2.HTTP_GET, CoreStrings.getRootPrefix() + "wallpapers",
                    null, null, 12000, 7000);
            DataStructure.WallpaperCatalog catalog = CommonUtils.fromJsonString(json, DataStructure.WallpaperCatalog.class);
            // A body that does not parse and a catalog with no matching group end the same way,
            // with a null group and error "暂无壁纸"; only a network exception gets its own text.
            catalog = catalog == null ? null : catalog.getCompat();
            DataStructure.WallpaperCatalog.WallpaperGroup group = catalog == null ? null
                    : catalog.findGroup(activity.getIntent().getStringExtra("product_id"));
            if (group == null) {
                error = "暂无壁纸";
            }
            return group;
        } catch (HttpClient2.HttpException e) {
            error = CommonUtils.getNetworkErrorMessage(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(DataStructure.WallpaperCatalog.WallpaperGroup group) {
        // Every null result has set error, so the message shown is never null.
        if (group == null) {
            activity.showMessage(error);
        }
        // Called for null as well, so the list is bound on every outcome, not only on success.
        activity.bindConfig(group);
    }
}
