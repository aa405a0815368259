/*
 * Keeps game center data in three layers: static in-memory fields, a lazily opened DiskLruCache
 * built from the general cache spec, and, for the main info only, a bundled asset. Readers such as
 * getGameCenterInfo and getGiftList check memory first, then disk. The load methods first hand the
 * stored value to a callback. They then start an AsyncTask that fetches from GameCenterApi in the
 * background, writes the raw JSON back to disk under a fixed key, updates the static copy and
 * reports the parsed result on the UI thread. Gift details are keyed per token by appending the
 * token to a shared prefix. Received gift ids and the visited version are plain strings in the
 * same disk cache.
 */
package com.netease.mkey.gamecenter;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.netease.mkey.core.Logger;
import com.netease.mkey.gamecenter.cache.BitmapMemoryCache;
import com.netease.mkey.gamecenter.cache.DiskCache;

import app.image2.MiscUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("ALL")
public class GameCenterCache {


    /**
     * Opens the disk cache once, under the class lock, so concurrent first callers share one
     * instance. If DiskCache.openCache yields null, the field stays null and the next call tries
     * again, which is why callers check for a null cache.
     */
    private static DiskLruCache getCache(Context context) {
        synchronized (GameCenterCache.class) {
            if (cache == null) {
                CacheConfig.CacheSpec spec = CacheConfig.Caches.general;
                cache = DiskCache.openCache(context, spec.name, spec.version, spec.sizeLimit);
            }
            return cache;
        }
    }

    /**
     * Reads a bundled asset from the folder named after this package, so "gamecenter_info.json"
     * resolves to packageName + "/gamecenter_info.json". Any IOException, including a missing
     * asset, gives null.
     */
    private static String readAsset(Context context, String relativePath) {
        AssetManager assetManager = context.getAssets();

        String path = CacheConfig.packageName + "/" + relativePath;

        try {
            InputStream input = assetManager.open(path);

            String data = new String(MiscUtils.readStream(input));
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Shared static state: getCache sets cache, lastGiftListFetchTime and cachedGiftList drive the
     * throttle in loadGiftList, and each successful fetch in loadGameCenterInfo replaces
     * cachedInfo.
     */
    private static DiskLruCache cache;
    private static long lastGiftListFetchTime;
    private static Map<String, Long> cachedGiftList;
    private static DataStructure.GameCenterInfo cachedInfo;

    /**
     * One bitmap memory cache shared by every user of this class for the life of the process.
     */
    public static final BitmapMemoryCache memoryCache = new BitmapMemoryCache();

    /**
     * Returns the info from memory, else from the JSON stored under "game_center_json", else from
     * the bundled asset, keeping whatever parses in memory. A disk parse error is logged and the
     * asset is tried next. If the asset is missing or cannot be parsed, a RuntimeException is
     * thrown, so the app depends on shipping that asset.
     */
    public static DataStructure.GameCenterInfo getGameCenterInfo(Context context) {
        if (cachedInfo != null) {
            return cachedInfo;
        }

        DiskLruCache cache = getCache(context);
        GameCenterApi api = new GameCenterApi(context);

        if (cache != null) {
            String infoJson = (String) DiskCache.getObject(cache, "game_center_json");

            if (infoJson != null) {
                DataStructure.GameCenterInfo info = null;
                try {
                    info = api.parseGameCenterInfo(infoJson);
                    // A null parse result is stored here too but is not returned, so the code
                    // falls through to the asset.
                    cachedInfo = info;
                    if (info != null) {
                        return info;
                    }
                } catch (GameCenterApi.ApiException e) {
                    Logger.logException(e);
                }
            }
        }

        String infoJson = readAsset(context, "gamecenter_info.json");
        if (infoJson != null) {
            DataStructure.GameCenterInfo info = null;
            try {
                info = api.parseGameCenterInfo(infoJson);
                cachedInfo = info;
                return info;
            } catch (GameCenterApi.ApiException e) {
                Logger.logException(e);
            }
        }

        throw new RuntimeException("You have misplaced/missed an assert json here");
    }

    /**
     * Reads only the disk copy of one token's gift details and never touches the network. It
     * returns null when there is no cache, no entry for the token, or JSON that fails to parse.
     */
    public static DataStructure.GameCenterGiftInfo getGiftInfo(Context context, String token) {
        DiskLruCache cache = getCache(context);
        GameCenterApi api = new GameCenterApi(context);

        if (cache != null) {
            String giftJson = (String) DiskCache.getObject(cache, "game_center_gift_info_json" + token);
            if (giftJson != null) {
                try {
                    DataStructure.GameCenterGiftInfo giftInfo = api.parseGiftList(giftJson);
                    return giftInfo;
                } catch (GameCenterApi.ApiException e) {
                    Logger.logException(e);
                }
            }
        }

        return null;
    }

    /**
     * Delivers the stored gift details at once, then fetches fresh ones in the background. The
     * stored value, which may be null, goes to onFreshGift synchronously. A successful network
     * result later goes to onCachedGift on the UI thread.
     */
    public static void loadGiftInfo(final String token, final String logToken, final Context context, final GiftCallback callback) {
        DataStructure.GameCenterGiftInfo cachedInfo = GameCenterCache.getGiftInfo(context, token);
        callback.onFreshGift(token, cachedInfo);

        final DiskLruCache cache = getCache(context);
        final GameCenterApi api = new GameCenterApi(context);

        new AsyncTask<Void, Void, DataStructure.GameCenterGiftInfo>() {
            @Override
            protected DataStructure.GameCenterGiftInfo doInBackground(Void... voids) {
                try {
                    String giftJson = api.fetchGameDetail(token, logToken);
                    DataStructure.GameCenterGiftInfo giftInfo = api.parseGiftList(giftJson);
                    // The raw JSON is stored rather than the parsed object, so getGiftInfo can
                    // parse it again later. A response whose parsing throws never reaches the
                    // disk.
                    if (cache != null) {
                        DiskCache.putObject(cache, "game_center_gift_info_json" + token, giftJson);
                    }

                    return giftInfo;

                } catch (GameCenterApi.ApiException e) {
                    Logger.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(DataStructure.GameCenterGiftInfo giftInfo) {
                super.onPostExecute(giftInfo);
                // A failure was already logged in the background, so the caller receives only the
                // earlier synchronous callback.
                if (giftInfo == null) {
                    return;
                }

                callback.onCachedGift(token, giftInfo);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }


    /**
     * Returns the gift counts from memory, or else parsed from the disk entry. It returns null
     * when neither exists. A parse failure leaves the memory copy unset, so the disk is read again
     * on the next call.
     */
    public static Map<String, Long> getGiftList(Context context) {
        if (cachedGiftList != null) {
            return cachedGiftList;
        }

        Map<String, Long> giftList = null;

        DiskLruCache cache = getCache(context);
        GameCenterApi api = new GameCenterApi(context);

        if (cache != null) {
            String giftJson = (String) DiskCache.getObject(cache, "game_center_gift_list_json");
            if (giftJson != null) {
                try {
                    giftList = api.parseCounts(giftJson);
                    cachedGiftList = giftList;
                } catch (GameCenterApi.ApiException e) {
                    Logger.logException(e);
                }
            }
        }

        return giftList;
    }

    /**
     * Passes the stored counts, possibly null, to onCachedGiftList right away. It then refreshes
     * from the network unless counts are already in memory and a fetch started within the last 10
     * seconds.
     */
    public static void loadGiftList(final String token, final Context context, final GiftListCallback callback) {
        Map<String, Long> cached = getGiftList(context);

        callback.onCachedGiftList(cached);

        long now = SystemClock.elapsedRealtime();
        // Example: a fetch started at elapsed time 100,000 ms and this call comes at 105,000 ms.
        // Since 5,000 < 10,000, no new request is made. elapsedRealtime counts from boot, so
        // changes to the wall clock do not move this window.
        if (cachedGiftList != null && (now - lastGiftListFetchTime < 10 * 1000)) {
            return;
        }

        final DiskLruCache cache = getCache(context);
        final GameCenterApi api = new GameCenterApi(context);

        new AsyncTask<Void, Void, Map<String, Long>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The time is stamped before the background work begins, so calls arriving while a
                // fetch is still running are throttled as well once counts are in memory.
                lastGiftListFetchTime = SystemClock.elapsedRealtime();
            }

            @Override
            protected Map<String, Long> doInBackground(Void... voids) {
                try {
                    String giftJson = api.fetchClientData(token);
                    Map<String, Long> giftList = api.parseCounts(giftJson);
                    if (cache != null) {
                        DiskCache.putObject(cache, "game_center_gift_list_json", giftJson);
                    }

                    if (giftList != null) {
                        // The static copy is updated from the background thread, so later
                        // getGiftList calls skip the disk.
                        GameCenterCache.cachedGiftList = giftList;
                    }
                    return giftList;

                } catch (GameCenterApi.ApiException e) {
                    Logger.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Map<String, Long> info) {
                super.onPostExecute(info);
                if (info == null) {
                    return;
                }

                callback.onFreshGiftList(info);
            }
        }.execute();
    }

    /**
     * Elapsed-realtime stamp of the last successful info fetch. It stays null until one succeeds,
     * and while it is null every load goes to the network.
     */
    public static Long lastFetchTime;

    /**
     * If the last successful fetch is younger than maxTime milliseconds, the current info goes to
     * onCachedInfo with no request. Otherwise a background fetch runs: success stamps
     * lastFetchTime and calls onFreshInfo, while failure hands the memory, disk or asset copy to
     * onCachedInfo.
     */
    public static void loadGameCenterInfo(final String token, final Context context, long maxTime, final GameCenterInfoCallback callback) {
        if (lastFetchTime != null && (SystemClock.elapsedRealtime() - lastFetchTime < maxTime)) {
            callback.onCachedInfo(getGameCenterInfo(context));
            return;
        }

        // A null context ends the call without invoking either callback.
        if (context == null) {
            return;
        }

        final DiskLruCache cache = getCache(context);
        final GameCenterApi api = new GameCenterApi(context);

        new AsyncTask<Void, Void, DataStructure.GameCenterInfo>() {
            @Override
            protected DataStructure.GameCenterInfo doInBackground(Void... voids) {
                try {
                    String infoJson = api.fetchWithDeviceInfo(token);
                    DataStructure.GameCenterInfo info = api.parseGameCenterInfo(infoJson);
                    if (cache != null) {
                        DiskCache.putObject(cache, "game_center_json", infoJson);
                    }

                    // Replacing the memory copy makes later getGameCenterInfo calls return the
                    // fresh info without reading disk.
                    cachedInfo = info;
                    return info;

                } catch (GameCenterApi.ApiException e) {
                    Logger.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(DataStructure.GameCenterInfo info) {
                super.onPostExecute(info);
                if (info == null) {
                    // getGameCenterInfo runs here on the UI thread and throws if memory, disk and
                    // asset all fail to yield info.
                    callback.onCachedInfo(getGameCenterInfo(context));
                    return;
                }

                lastFetchTime = SystemClock.elapsedRealtime();
                callback.onFreshInfo(info);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    public static void loadGameCenterInfoDefault(String token, Context context, GameCenterInfoCallback callback) {
        // 6 * 3600 * 1000 is 21,600,000 ms, which fits in an int before it is widened to the long
        // parameter.
        loadGameCenterInfo(token, context, 6 * 3600 * 1000, callback); // 6h as default
    }

    /**
     * Turns the comma-separated id string written by markGiftReceived into numbers. For example,
     * "12,34," yields 12 and 34, because String.split drops trailing empty strings. Any part that
     * Long.valueOf cannot parse throws NumberFormatException.
     */
    private static ArrayList<Long> parseIds(String idsString) {
        if (idsString == null) {
            return null;
        }

        ArrayList<Long> result = new ArrayList<Long>();
        String[] parts = idsString.split(",");
        for (int i = 0; i < parts.length; i++) {
            result.add(Long.valueOf(parts[i]));
        }

        return result;
    }

    /**
     * For example, "a.png" becomes packageName + "/app_icons/a.png", inside the same package-named
     * folder used for assets.
     */
    public static String getAppIconPath(String filename) {
        return CacheConfig.packageName + "/app_icons/" + filename;
    }

    public static String getVisitedVersion(Context context) {
        return (String) DiskCache.getObject(getCache(context), "game_center_version_visited");
    }

    public static String getMyGiftJson(Context context) {
        return (String) DiskCache.getObject(getCache(context), "game_center_my_gift_json");
    }

    /**
     * Returns the first entry, searching apps before gameTools, that has a positive installed
     * version code below its listed version and whose listed version has not been viewed. Example:
     * installed 3, listed 5 and viewed 4 returns the entry; viewed 5 skips it. If nothing matches,
     * it returns null.
     */
    public static DataStructure.AppInfo getUpdatableApp(Context context) {
        VisitedAppStore store = new VisitedAppStore(context);

        DataStructure.GameCenterInfo info = getGameCenterInfo(context);
        for (DataStructure.AppInfo cachedApp : info.apps) {
            int currentVersion = SystemUtils.getVersionCode(context, cachedApp.packageName);
            if (currentVersion <= 0) {
                continue;
            }

            if (currentVersion < cachedApp.version) {
                int visitedVersion = store.getViewedVersion(cachedApp.id);

                if (visitedVersion < cachedApp.version) {
                    return cachedApp;
                }
            }
        }

        for (DataStructure.AppInfo cachedApp : info.gameTools) {
            int currentVersion = SystemUtils.getVersionCode(context, cachedApp.packageName);
            if (currentVersion <= 0) {
                continue;
            }

            if (currentVersion < cachedApp.version) {
                int visitedVersion = store.getViewedVersion(cachedApp.id);

                if (visitedVersion < cachedApp.version) {
                    return cachedApp;
                }
            }
        }

        return null;
    }

    /**
     * Checks the id list built by markGiftReceived. Each Long element is unboxed against the long
     * id, so the match is by value.
     */
    public static boolean isGiftReceived(Context context, long id) {
        ArrayList<Long> received = parseIds((String) DiskCache.getObject(getCache(context), "game_center_gift_received"));

        if (received == null) {
            return false;
        }

        for (Long i : received) {
            if (i == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the token's gift details as JSON, or removes them when info is null. A null context,
     * token or cache makes it a no-op.
     */
    public static void saveGiftInfo(Context context, String token, DataStructure.GameCenterGiftInfo info) {
        if (context == null || token == null) {
            return;
        }

        DiskLruCache cache = getCache(context);
        if (cache == null) {
            return;
        }

        if (info == null) {
            DiskCache.removeObject(cache, "game_center_gift_info_json" + token);
        }
        else {
            DiskCache.putObject(cache, "game_center_gift_info_json" + token, info.toJsonString());
        }
    }

    /**
     * Appends the id and a comma to the stored list, so marking 7 and then 9 stores "7," and then
     * "7,9,". Marking an id twice stores it twice, and isGiftReceived still finds it.
     */
    public static void markGiftReceived(Context context, long id) {
        DiskLruCache cache = getCache(context);
        String originalString = (String) DiskCache.getObject(cache, "game_center_gift_received");

        if (originalString == null) {
            DiskCache.putObject(cache, "game_center_gift_received", String.valueOf(id) + ",");
        }
        else {
            DiskCache.putObject(cache, "game_center_gift_received", originalString + String.valueOf(id) + ",");
        }
    }

    public static void saveMyGiftJson(Context context, String json) {
        DiskLruCache cache = getCache(context);
        DiskCache.putObject(cache, "game_center_my_gift_json", json);
    }

    /**
     * Records each app's listed version as viewed, so getUpdatableApp stops offering that app
     * until a higher version is listed.
     */
    public static void saveAppVersions(Context context, ArrayList<DataStructure.AppInfo> apps) {
        VisitedAppStore store = new VisitedAppStore(context);
        for (DataStructure.AppInfo i : apps) {
            store.setViewedVersion(i.id, i.version);
        }
    }

    public static void saveVisitedVersion(Context context, String version) {
        DiskCache.putObject(getCache(context), "game_center_version_visited", version);
    }

    /**
     * Merges one gift into the stored details for the token. A gift with the same id replaces the
     * old entry at its position; otherwise it is appended, and the whole set is written back. With
     * nothing stored, it saves a new info holding only this gift.
     */
    public static void saveGiftItem(Context context, String token, DataStructure.GameCenterGiftInfo.GiftItem gift) {
        if (context == null || token == null || gift == null) {
            return;
        }

        DataStructure.GameCenterGiftInfo oldInfo = GameCenterCache.getGiftInfo(context, token);
        if (oldInfo == null) {
            DataStructure.GameCenterGiftInfo newInfo = new DataStructure.GameCenterGiftInfo();
            newInfo.gifts.add(gift);
            GameCenterCache.saveGiftInfo(context, token, newInfo);
            return;
        }

        boolean replaced = false;
        for (int i = 0; i < oldInfo.gifts.size(); ++i) {
            if (oldInfo.gifts.get(i).id == gift.id) {
                oldInfo.gifts.set(i, gift);
                replaced = true;
                break;
            }
        }

        if (replaced == false) {
            oldInfo.gifts.add(gift);
        }

        GameCenterCache.saveGiftInfo(context, token, oldInfo);

    }

    /**
     * loadGameCenterInfo calls exactly one of these per request, or neither when the context is
     * null. onCachedInfo receives the throttled or fallback copy; onFreshInfo receives a
     * just-fetched one.
     */
    public static interface GameCenterInfoCallback {
        public void onCachedInfo(DataStructure.GameCenterInfo info);

        public void onFreshInfo(DataStructure.GameCenterInfo info);
    }

    public static interface GiftCallback {
        public void onCachedGift(String token, DataStructure.GameCenterGiftInfo input);

        public void onFreshGift(String token, DataStructure.GameCenterGiftInfo input);
    }

    public static interface GiftListCallback {
        public void onCachedGiftList(Map<String, Long> counts);

        public void onFreshGiftList(Map<String, Long> counts);
    }
}
