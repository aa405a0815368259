/*
 * Fetches a per-product advertising slot configuration as JSON, removes the slots the user has
 * closed, caches slot images on disk and serves each slot's config to UI callers. fetchAdConfig
 * runs loadAdConfigData on an io thread. That method builds the URL from the product chosen by
 * resolveProduct: the last QR-login game, else the database's current product, else "other". It
 * then downloads and parses the document, stores the four slots in the shared gameConfigs map and,
 * on success, posts GameAdConfigChangedEvent. requestAdConfig reads that map later and again
 * honours closed slots. The static configLoaded, lastQrGame and lastProduct fields let
 * loadByProduct and loadByQrGame skip a refetch when nothing has changed.
 */
package com.netease.mkey.migrate;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.netease.mkey.AppConfig2;
import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.GameAdConfigChangedEvent;
import com.netease.mkey.core.Logger;
import com.netease.mkey.h5.WebActivity;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.util.AdCloseConfig;
import com.netease.mkey.util.HttpClient2;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.util.PreferenceStore;
import com.netease.mkey.widget.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import com.jakewharton.disklrucache.DiskLruCache;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import app.image2.DiskCacheUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfigManager {
    /**
     * Receives a slot config on the main thread. It is never null; EMPTY_CONFIG stands for "show
     * no ad".
     */
    public interface AdConfigCallback {
        void onResult(@NonNull DataStructure.GameAdConfig config);
    }

    // key 映射：
    // "ad_startup" -> startup_ad
    // "ad_banner"  -> background
    // "ad_marquee" -> systembanner_ad
    // "ad_toast"   -> startup_toast
    @NonNull private static final Map<String, String> productAliases = new HashMap<>();

    static {
        // Maps a product or game key to the name used in the config file URL, and several keys
        // share one file: "xy2d" resolves to "dh2", "tx2" to "tx3" and "dtws" to "dt2". A key
        // absent from this map makes resolveProduct return null.
        productAliases.put("xyq",   "xyq");
        productAliases.put("xy2",   "xy2");
        productAliases.put("dh2",   "dh2");
        productAliases.put("xy2d",  "dh2");
        productAliases.put("nsh",   "nsh");
        productAliases.put("qn",    "qn");
        productAliases.put("tx3",   "tx3");
        productAliases.put("tx2",   "tx3");
        productAliases.put("dt2",   "dt2");
        productAliases.put("dtws",  "dt2");
        productAliases.put("xy3",   "xy3");
        productAliases.put("other", "other");
    }

    /**
     * Shared "no ad" placeholder. It is returned for unknown, closed or out-of-schedule slots, and
     * it is saved as the splash config to wipe a stored startup ad.
     */
    @NonNull private static final DataStructure.GameAdConfig EMPTY_CONFIG = new DataStructure.GameAdConfig();
    /**
     * Opened lazily by getCacheStore, then reused for every image read and write.
     */
    @Nullable private static DiskLruCache store;
    /**
     * Set by loadAdConfigData once a download succeeds; while it is true, fetchAdConfig returns at
     * once. The load-by methods reset it to force a refetch. It is volatile because the io thread
     * writes it and the main thread reads it.
     */
    private static volatile boolean configLoaded = false;
    /**
     * Copied from preferences by resolveProduct. While it is non-empty, loadByProduct ignores
     * product changes.
     */
    @NonNull private static String lastQrGame = "";
    /**
     * The database product used for the last URL; set to "" when resolveProduct fell back to
     * "other".
     */
    @NonNull private static String lastProduct = "";

    /**
     * Slot key ("ad_banner", "ad_startup", "ad_marquee", "ad_toast") to config. putGameConfig
     * fills it after a load and clearAdConfig empties it.
     */
    @NonNull private static final Map<String, DataStructure.GameAdConfig> gameConfigs = new HashMap<>();

    @Nullable
    private static DataStructure.GameAdConfig getGameConfig(@NonNull String key) {
        // A cached config is handed out only while isInSchedule() holds. A missing key or an
        // out-of-schedule entry yields EMPTY_CONFIG, so callers never receive null.
        if (TextUtils.isEmpty(key)) return EMPTY_CONFIG;
        DataStructure.GameAdConfig config = gameConfigs.get(key);
        if (config != null && config.isInSchedule()) {
            return config;
        }
        return EMPTY_CONFIG;
    }

    /**
     * Does not fetch anything; it relies on fetchAdConfig having filled gameConfigs. The
     * closed-slot list is read on an io thread, the requested key is checked against its
     * closed-slot name, and the result is delivered on the main thread.
     */
    public static void requestAdConfig(Context context, @NonNull String key,
                                       @NonNull final AdConfigCallback callback) {
        if (callback == null) return;
        Observable.<List<String>>create(e -> {
            e.onNext(AdCloseConfig.getInstance().loadCloseAdPackages(context));
            e.onComplete();
        }).map(forbiddenList -> {
            DataStructure.GameAdConfig config = null;
            for (String item : forbiddenList) {
                // Example: if the closed list contains "background" and key is "ad_banner", the
                // result is EMPTY_CONFIG even though a banner is cached.
                if (("startup_ad".equals(item) && "ad_startup".equals(key))
                        || ("systembanner_ad".equals(item) && "ad_marquee".equals(key))
                        || ("startup_toast".equals(item) && "ad_toast".equals(key))
                        || ("background".equals(item) && "ad_banner".equals(key))) {
                    config = EMPTY_CONFIG;
                    break;
                }
            }
            if (config == null) {
                config = getGameConfig(key);
            }
            return config;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<DataStructure.GameAdConfig>() {
            @Override
            public void onNext(DataStructure.GameAdConfig result) {
                callback.onResult(result);
            }

            @Override
            public void onError(Throwable er) {
                // Any failure, such as reading the closed list, still answers the caller, with
                // EMPTY_CONFIG.
                callback.onResult(EMPTY_CONFIG);
                dispose();
            }

            @Override
            public void onComplete() {
                dispose();
            }
        });
    }


    /**
     * Opens the disk cache with the gameAds cache spec on first call; later calls return the same
     * store.
     */
    private static DiskLruCache getCacheStore() {
        if (store == null) {
            Application application = AppLifecycleManager.getInstance().getApplication();
            AppConfig2.CacheSpec spec = AppConfig2.CacheConfigs.gameAds;
            store = DiskCacheUtils.openCache(application, spec.path, spec.version, spec.maxSize);
        }
        return store;
    }

    // 日志输出已关闭
    public static void log(String msg) {
    }

    @SuppressWarnings("WeakerAccess")
    static boolean loadAdConfigSync(Context context) {
        return loadAdConfigData(context);
    }

    @Nullable
    public static String cacheKeyOf(@Nullable String imageUrl) {
        // The cache key is the hex MD5 of the URL, so the same URL always maps to the same entry.
        // An empty URL or a failed digest yields "".
        if (TextUtils.isEmpty(imageUrl)) return "";
        byte[] hash = CommonUtils.md5Digest(imageUrl);
        return hash != null ? CommonUtils.bytesToHex(hash) : "";
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public static byte[] readCachedBytes(@Nullable String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) return null;
        DiskLruCache store = getCacheStore();
        String key = cacheKeyOf(imageUrl);
        // Checks presence first, so an image that was never downloaded returns null instead of
        // being read.
        if (!DiskCacheUtils.contains(store, key)) {
            return null;
        }

        return (byte[]) DiskCacheUtils.readObject2(store, key);
    }

    /**
     * Opens the ad's target URL in WebActivity, using the ad title (or "") as the share
     * description. Does nothing when the config or its target URL is missing.
     */
    public static void openAdLink(Context context, @Nullable DataStructure.GameAdConfig config) {
        if (config == null || TextUtils.isEmpty(config.resolveTargetUrl())) return;
        DataStructure.PreferenceItem item = new DataStructure.PreferenceItem();
        item.key = config.resolveTargetUrl();
        item.description = TextUtils.isEmpty(config.title) ? "" : config.title;
        item.checked = false;
        WebActivity.startWithShareInfo(context, item);
    }

    public static void openWebFromFragment(@Nullable Fragment fragment, String url) {
        if (fragment == null) return;
        DataStructure.PreferenceItem item = new DataStructure.PreferenceItem();
        item.key = url;
        item.description = "";
        item.checked = false;
        // 1000 is the request code handed to startFromFragment.
        WebActivity.startFromFragment(fragment, item, 1000);
    }

    /**
     * Reads the game stored by saveLastQrGame. Returns "" when no application is available or
     * nothing is stored.
     */
    @NonNull public static String getLastQrGame() {
        Application app = AppLifecycleManager.getInstance().getApplication();
        if (app != null) {
            PreferenceStore store = new PreferenceStore(app);
            String game = store.getString("last_qr_login_game");
            return game == null ? "" : game;
        }
        return "";
    }

    /**
     * A null config removes the slot, so getGameConfig then returns EMPTY_CONFIG for it.
     */
    private static void putGameConfig(String key, @Nullable DataStructure.GameAdConfig config) {
        if (TextUtils.isEmpty(key)) return;
        if (config != null) {
            gameConfigs.put(key, config);
        } else {
            gameConfigs.remove(key);
        }
    }

    private static void saveLastQrGame(@NonNull String game) {
        Application app = AppLifecycleManager.getInstance().getApplication();
        if (app != null) {
            new PreferenceStore(app).putString2("last_qr_login_game", game);
        }
    }

    /**
     * Overwrites the database splash config with the placeholder, so a closed or cleared startup
     * ad is not shown from there.
     */
    private static void saveEmptyConfig() {
        AppHolder.getApp().getDatabase().saveSplashConfigV2(EMPTY_CONFIG);
    }

    public static String loadAdConfigGame(Context context) {
        if (context == null) return "";
        PreferenceStore store = new PreferenceStore(context.getApplicationContext());
        return store.getString("ad_config_game");
    }

    public static void saveAdConfigGame(Context context, String game) {
        if (context == null) return;
        PreferenceStore store = new PreferenceStore(context.getApplicationContext());
        store.putString2("ad_config_game", game);
    }

    /**
     * Internal builds load the "_test" variant of the file. An empty or unmapped product
     * (resolveProduct returns null) yields "".
     */
    @Nullable private static String buildAdConfigUrl() {
        String product = resolveProduct();
        if (TextUtils.isEmpty(product)) return "";
        if (CoreStrings.isInternalBuild()) {
            return "https://static.example/config/ad/ad_" + product + "_test.json";
        } else {
            return "https://static.example/config/ad/ad_" + product + ".json";
        }
    }

    /**
     * Has side effects on lastQrGame and lastProduct. Example: with no QR game and database
     * product "tx2", lastProduct becomes "tx2" and the result is "tx3". With no QR game and no
     * product, the result is "other" and lastProduct is "".
     */
    @Nullable private static String resolveProduct() {
        String qrGame = getLastQrGame();
        String product;
        if (!TextUtils.isEmpty(qrGame)) {
            lastQrGame = qrGame;
            product = qrGame;
        } else {
            product = AppHolder.getApp().getDatabase().getCurrentProduct();
            if (!TextUtils.isEmpty(product)) {
                lastProduct = product;
            } else {
                product = "other";
                lastProduct = "";
            }
        }
        if (TextUtils.isEmpty(product)) return "";
        return productAliases.get(product);
    }

    /**
     * Exceptions from the load are swallowed, so the stream just completes with no value. The
     * change event is posted on the main thread only when the load reports true.
     */
    public static void fetchAdConfig(Context context) {
        if (configLoaded) return;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                try {
                    e.onNext(loadAdConfigSync(context));
                } catch (Exception er) {
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override public void accept(Boolean loaded) throws Exception {
                if (loaded) {
                    EventBus.getDefault().post(new GameAdConfigChangedEvent());
                }
            }
        });
    }

    /**
     * Returns false only when building the URL or the HTTP request throws. An empty URL or
     * unparseable content clears the configs and returns true, so listeners also hear about a
     * cleared state. The empty-URL path leaves configLoaded false, so the next fetchAdConfig tries
     * again.
     */
    private static boolean loadAdConfigData(Context context) {
        String content = null;
        boolean fail = false;
        try {
            String url = buildAdConfigUrl();
            log("loadGameAdConfigDataInternal gameAdConfigUrl=" + url);
            if (TextUtils.isEmpty(url)) {
                clearAdConfig(context);
                return true;
            }
            content = HttpClient2.requestString(0, url, null, null, 30000, 30000);
        } catch (Exception er) {
            Logger.logException(er);
            fail = true;
        }
        if (fail) return false;

        // Marked as loaded before parsing, so even unparseable content is not refetched until a
        // load-by method resets the flag.
        configLoaded = true;
        DataStructure.AdPlatformConfig allAdConfig = CommonUtils.fromJsonString(content, DataStructure.AdPlatformConfig.class);
        if (allAdConfig != null && allAdConfig.androidSlots != null) {
            DataStructure.GameAdConfig marquee    = allAdConfig.androidSlots.systemBannerAd;
            DataStructure.GameAdConfig startup    = allAdConfig.androidSlots.startupAd;
            DataStructure.GameAdConfig toast      = allAdConfig.androidSlots.startupToast;
            DataStructure.GameAdConfig banner     = allAdConfig.androidSlots.background;

            // Closed slots are nulled before caching and storing, so their images are not
            // downloaded and putGameConfig removes them. Closing the startup slot also wipes the
            // stored splash config.
            for (String item : AdCloseConfig.getInstance().loadCloseAdPackages(context)) {
                switch (item) {
                    case "startup_ad":
                        startup = null;
                        saveEmptyConfig();
                        break;
                    case "systembanner_ad":
                        marquee = null;
                        break;
                    case "startup_toast":
                        toast = null;
                        break;
                    case "background":
                        banner = null;
                        break;
                }
            }
            // Images download synchronously here on the io thread before the map is updated, so
            // requestAdConfig keeps returning the previous entries until the downloads finish.
            cacheBanner(banner);
            cacheStartup(startup);
            cacheToast(toast);
            putGameConfig("ad_banner", banner);
            putGameConfig("ad_startup", startup);
            putGameConfig("ad_marquee", marquee);
            putGameConfig("ad_toast", toast);
            // Records which product this config came from. resolveProduct runs again here and
            // re-reads preferences.
            saveAdConfigGame(context, resolveProduct());
            return true;
        } else {
            clearAdConfig(context);
            return true;
        }
    }

    /**
     * Resets the stored product, the in-memory slots and the database splash config together.
     */
    private static void clearAdConfig(Context context) {
        saveAdConfigGame(context, "");
        gameConfigs.clear();
        saveEmptyConfig();
    }

    /**
     * Ignored while a QR game is in effect, because the QR game takes precedence in
     * resolveProduct. Example: after a load for "xyq", a call with "nsh" resets configLoaded and
     * fetches again; a second call with "xyq" does nothing.
     */
    public static void loadByProduct(Context context, String product) {
        if (TextUtils.isEmpty(product)) return;
        if (!TextUtils.isEmpty(lastQrGame)) return;

        if (!configLoaded || !TextUtils.equals(lastProduct, product)) {
            log("loadGameAdConfigByProduct product id=" + product);
            configLoaded = false;
            fetchAdConfig(context);
        }
    }

    public static void loadByQrGame(Context context, @Nullable String game) {
        if (TextUtils.isEmpty(game)) return;

        if (!configLoaded || !TextUtils.equals(lastQrGame, game)) {
            log("loadGameAdConfigByQrGame game key=" + game);
            configLoaded = false;
            fetchAdConfig(context);
        }
    }

    /**
     * The url argument is parsed as JSON, not fetched. The string "p" inside object "l" is saved
     * as the last QR game, then loadByQrGame runs on the main thread. Missing fields or parse
     * errors end the stream silently.
     */
    public static void loadQrGameFromUrl(Context context, @Nullable String url) {
        if (TextUtils.isEmpty(url)) return;

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    JsonObject json = JsonUtil.parseJsonObject(url);
                    if (json != null) {
                        JsonObject extra = json.getAsJsonObject("l");
                        if (extra != null) {
                            String p = extra.get("p").getAsString();
                            if (!TextUtils.isEmpty(p)) {
                                // Saved before loading, so resolveProduct, which reads
                                // preferences, picks up this game.
                                saveLastQrGame(p);
                                e.onNext(p);
                            }
                        }
                    }
                } catch (Exception er) {
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override public void accept(String game) throws Exception {
                loadByQrGame(context, game);
            }
        });
    }

    private static void cacheBanner(@Nullable DataStructure.GameAdConfig config) {
        if (config == null) return;
        downloadAndCache(config.image);
    }

    private static void cacheStartup(@Nullable DataStructure.GameAdConfig config) {
        if (config == null) return;
        // The startup slot is also persisted as the database splash config before its image is
        // cached.
        AppHolder.getApp().getDatabase().saveSplashConfigV2(config);
        downloadAndCache(config.image);
    }

    private static void cacheToast(@Nullable DataStructure.GameAdConfig config) {
        if (config == null) return;
        downloadAndCache(config.image);
    }

    /**
     * 当前本地cache存在时不下载
     * */
    private static void downloadAndCache(@Nullable String imageUrl) {
        // A non-200 response or an HttpException leaves the cache untouched. Otherwise the
        // response body is stored under the URL's MD5 key.
        if (TextUtils.isEmpty(imageUrl)) return;
        DiskLruCache store = getCacheStore();
        String key = cacheKeyOf(imageUrl);
        if (DiskCacheUtils.contains(store, key)) return;

        HttpClient2.HttpResponse2 response;
        try {
            response = HttpClient2.sendRequest(0, imageUrl, null, null, 30000, 30000);
        } catch (HttpClient2.HttpException er) {
            Logger.logException(er);
            return;
        }
        if (response.statusCode != 200) return;
        DiskCacheUtils.writeObject(store, key, response.body);
    }
}
