/*
 * Helpers built on the game center info held by GameCenterCache. They check whether the info
 * version differs from the last visited one, look up apps by id across both the apps and gameTools
 * lists, build an intent for a detail activity, and ask PackageManager whether an app's package is
 * installed.
 */
package com.netease.mkey.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class GameCenterUtils {

    public static interface BooleanCallback {
        public void onResult(boolean result);
    }

    /**
     * Reads the visited version before loading, then reports true when the loaded info's version
     * differs from it. On the cached path a null info counts as no update. On the fresh path a
     * null visited version counts as an update.
     */
    public static void checkUpdate(final String token, final Context context, final BooleanCallback callback) {
        final String visitedVersion = GameCenterCache.getVisitedVersion(context);

        GameCenterCache.loadGameCenterInfoDefault(token, context, new GameCenterCache.GameCenterInfoCallback() {
            @Override
            public void onCachedInfo(DataStructure.GameCenterInfo info) {
                // With a null visitedVersion, equals returns false, so any non-null info with a
                // version counts as an update here too.
                if (info == null || info.version.equals(visitedVersion)) {
                    callback.onResult(false);
                }
                else {
                    callback.onResult(true);
                }

            }

            @Override
            public void onFreshInfo(DataStructure.GameCenterInfo info) {
                boolean different;

                if (visitedVersion == null) {
                    different = true;
                }
                else {
                    different = !visitedVersion.equals(info.version);
                }

                callback.onResult(different);
            }
        });
    }

    public static DataStructure.AppInfo getAppInfo(Context context, String id) {
        HashSet<String> ids = new HashSet<String>();
        ids.add(id);

        // get returns null when the id appears in neither list.
        return getAppInfosById(context, ids).get(id);
    }

    /**
     * Returns only the requested ids that appear in the info, skipping entries with a null id.
     * Because gameTools is scanned after apps, a tool sharing an id with an app replaces the app
     * in the result.
     */
    public static HashMap<String, DataStructure.AppInfo> getAppInfosById(Context context, HashSet<String> ids) {
        DataStructure.GameCenterInfo info = GameCenterCache.getGameCenterInfo(context);

        HashMap<String, DataStructure.AppInfo> result = new HashMap<String, DataStructure.AppInfo>();

        ArrayList<DataStructure.AppInfo> apps = info.apps;
        if (apps != null) {
            for (DataStructure.AppInfo i : apps) {
                if (i.id == null) {
                    continue;
                }

                if (ids.contains(i.id)) {
                    result.put(i.id, i);
                }
            }
        }

        ArrayList<DataStructure.AppInfo> gameTools = info.gameTools;
        if (gameTools != null) {
            for (DataStructure.AppInfo i : gameTools) {
                if (i.id == null) {
                    continue;
                }

                if (ids.contains(i.id)) {
                    result.put(i.id, i);
                }
            }
        }

        return result;
    }

    public static Intent createAppIntent(Context context, Class<? extends GameDetailActivity> gameDetailActivityClass, DataStructure.AppInfo app) {
        Intent intent = new Intent(context, gameDetailActivityClass);
        // The detail activity receives the whole app entry under the "app_info" extra.
        intent.putExtra("app_info", app);
        return intent;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that
     * exception becomes false.
     */
    public static boolean isInstalled(Context context, DataStructure.AppInfo app) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(app.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
