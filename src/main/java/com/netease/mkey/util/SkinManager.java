/*
 * Manages the app's background skins and colour filters across three sources: a fixed list of
 * built-in skins, a remote skin list fetched over HTTP, and skins whose background images were
 * downloaded into a disk LRU cache. Persistent state is kept as JSON or plain values in a
 * preference store: the remote list, the downloaded list, removed built-in ids, and the current
 * skin and filter ids. Several of these are also held in fields and loaded lazily on first use. A
 * typical flow is fetchRemoteConfig, then downloadSkin, which caches the image and records the
 * skin, then setCurrentSkinId and showSkinImage, which reads the cached bytes back and tints the
 * view with the chosen filter matrix. A skin counts as usable only if it is a built-in skin that
 * has not been removed, or a downloaded skin whose image is still in the cache.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.mkey.AppConfig2;
import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.widget.ColorUtils;
import com.netease.mkey.widget.CommonUtils;

import app.image2.DiskCacheUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SkinManager {

    /**
     * Filter table searched by getColorMatrix. Each entry pairs the id stored in preferences with
     * a display name and a matrix. The "default" entry is the identity matrix, so choosing it
     * leaves colours unchanged.
     */
    public static final ArrayList<FilterItem> FILTERS = new ArrayList<>();

    static {
        FILTERS.add(new FilterItem("default", "默认", FilterMatrices.IDENTITY));
        FILTERS.add(new FilterItem("gray_scale", "黑白", FilterMatrices.GRAY_SCALE));
        FILTERS.add(new FilterItem("film", "菲林", FilterMatrices.FILM));
        FILTERS.add(new FilterItem("oxidation", "氧化", FilterMatrices.OXIDATION));
        FILTERS.add(new FilterItem("green", "艾绿", FilterMatrices.GREEN));
        FILTERS.add(new FilterItem("cyan", "雪青", FilterMatrices.CYAN));
        FILTERS.add(new FilterItem("blue", "蔚蓝", FilterMatrices.BLUE));
        FILTERS.add(new FilterItem("virid", "碧绿", FilterMatrices.VIRID));
        FILTERS.add(new FilterItem("sepia", "秋香", FilterMatrices.SEPIA));
        FILTERS.add(new FilterItem("moon", "月白", FilterMatrices.MOON));
        FILTERS.add(new FilterItem("brown", "棕黄", FilterMatrices.BROWN));
    }

    /**
     * onProgress receives the fraction of bytes downloaded so far. For a built-in skin,
     * downloadSkin calls onProgress(1) and then onSuccess right away, on the caller's thread.
     */
    public static interface SkinCallback {
        public void onSuccess();
        public void onFail();
        public void onProgress(float progress);
    }

    public static class FilterItem{
        public String id, name;
        public ColorMatrix matrix;
        public FilterItem(String id, String name, ColorMatrix matrix) {
            this.id = id;
            this.name = name;
            this.matrix = matrix;
        }
    }

    private static SkinManager instance;

    /**
     * Creates the single instance under the class lock on first call; later calls ignore their
     * context argument.
     */
    public static SkinManager getInstance(Context context) {
        synchronized (SkinManager.class) {
            if (instance == null) {
                instance = new SkinManager(context);
            }
        }
        return instance;
    }

    private Context appContext;
    private DiskLruCache diskCache;
    private PreferenceStore preferences;

    /**
     * remoteConfig is assigned only by saveRemoteConfig. downloadedConfig is cached after its
     * first load and kept in step with every write to preferences.
     */
    private DataStructure.SkinList remoteConfig, downloadedConfig;
    /**
     * A null value means "not read from preferences yet", which is why boxed types are used here.
     */
    private Long currentSkinId;
    private String currentFilterId;
    private DataStructure.SkinTheme currentSkin;

    private SkinManager(Context context) {
        this.appContext = context.getApplicationContext();
        // The cache directory, version and size limit all come from config, so every skin image
        // shares one LRU budget.
        this.diskCache = DiskCacheUtils.openCache(
                context,
                AppConfig2.CacheConfigs.skin.path,
                AppConfig2.CacheConfigs.skin.version,
                AppConfig2.CacheConfigs.skin.maxSize);
        this.preferences = new PreferenceStore(context);
    }

    /**
     * Resolved lazily from the saved id. setCurrentSkinId refreshes it, so it never lags behind a
     * change made through this class.
     */
    public DataStructure.SkinTheme getCurrentSkin() {
        if (currentSkin == null) {
            currentSkin = getSkinById(getCurrentSkinId());
        }
        return currentSkin;
    }

    /**
     * Keyed by the hashed URL, so loadBitmap, getSkinList, isSkinUsable and deleteSkin all find
     * the same entry for a skin's bgUrl.
     */
    private void saveFile(String url, byte[] data) {
        DiskCacheUtils.writeObject(diskCache, cacheKey(url), data);
    }

    private void saveRemovedSkins(RemovedSkins skins) {
        if (skins == null) return;
        preferences.putString2("skin_manager_removed_build_in", CommonUtils.toJsonString(skins));
    }

    /**
     * Falls back to a new empty list so the first download has somewhere to go. addSkinIfAbsent
     * keeps a repeated download from adding a duplicate, and the whole list is written back each
     * time.
     */
    private void saveDownloadedSkin(DataStructure.SkinTheme skin) {
        if (downloadedConfig == null) {
            downloadedConfig = loadDownloadedConfig();
        }
        if (downloadedConfig == null) {
            downloadedConfig = new DataStructure.SkinList();
        }
        downloadedConfig.addSkinIfAbsent(skin);

        preferences.putString2("skin_manager_downloaded_config", CommonUtils.toJsonString(downloadedConfig));
    }

    /**
     * Returns null when the URL is not cached. BitmapFactory also returns null when the bytes
     * cannot be decoded.
     */
    private Bitmap loadBitmap(String url) {
        byte[] data = (byte[]) DiskCacheUtils.readObject2(diskCache, cacheKey(url));
        if (data == null) return null;
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Returns null when nothing has ever been stored. The getCompat result is both cached in the
     * field and returned.
     */
    private DataStructure.SkinList loadDownloadedConfig() {
        if (downloadedConfig != null) {
            return downloadedConfig;
        }

        String configInPref = preferences.getString("skin_manager_downloaded_config");

        if (configInPref == null) {
            return null;
        }

        downloadedConfig = CommonUtils.fromJsonString(configInPref, DataStructure.SkinList.class);

        return downloadedConfig = downloadedConfig.getCompat();
    }

    /**
     * The hex form of the MD5 digest gives the same key for the same URL, and its length does not
     * depend on the length or characters of the URL.
     */
    private String cacheKey(String url) {
        return CommonUtils.bytesToHex(CommonUtils.md5Digest(url));
    }

    // Ids of built-in skins the user has removed
    private static class RemovedSkins {
        /**
         * Serialized under the key "list". The field stays null until the first addition, so every
         * method checks for null first.
         */
        @Expose
        @SerializedName("list")
        public ArrayList<Long> skinIds;

        public void addRemovedSkin(long skinId) {
            if (skinIds == null) {
                skinIds = new ArrayList<>();
            }
            skinIds.add(skinId);
        }

        /**
         * A linear scan in which each stored Long is unboxed for the comparison.
         */
        public boolean isRemovedSkin(long skinId) {
            if (skinIds == null) return false;
            for(Long id : skinIds) {
                if (skinId == id) return true;
            }
            return false;
        }

        /**
         * Removes entries by index when they match the id.
         */
        public void restoreSkin(long skinId) {
            if (skinIds == null) return;
            for(int i=0; i<skinIds.size(); i++) {
                if (skinId == skinIds.get(i)) {
                    skinIds.remove(i);
                }
            }
        }
    }

    /**
     * Never returns null. A missing or unparsable value yields an empty object, so callers can use
     * it directly.
     */
    private RemovedSkins loadRemovedSkins() {
        String removedIdsStr = preferences.getString("skin_manager_removed_build_in");
        if (removedIdsStr == null) {
            return new RemovedSkins();
        }
        RemovedSkins skins = CommonUtils.fromJsonString(removedIdsStr, RemovedSkins.class);
        if (skins == null) {
            return new RemovedSkins();
        }
        return skins;
    }

    /**
     * Returns null when there is no remote list or when the id is not in it. downloadSkin treats
     * either case as a failure.
     */
    private DataStructure.SkinTheme findRemoteSkin(long skinId) {
        DataStructure.SkinList config = getRemoteConfig();
        if (config == null) return null;
        for (DataStructure.SkinTheme skin : config.skins) {
            if (skin.skinId == skinId) {
                return skin;
            }
        }
        return null;
    }

    /**
     * Does nothing when no downloaded list exists. Only the list entry is dropped here; deleteSkin
     * removes the cached image itself.
     */
    private void removeDownloadedSkin(long skinId) {
        if (downloadedConfig == null) {
            downloadedConfig = loadDownloadedConfig();
        }
        if (downloadedConfig == null) return;

        downloadedConfig.removeSkin(skinId);

        preferences.putString2("skin_manager_downloaded_config", CommonUtils.toJsonString(downloadedConfig));
    }

    /**
     * Applies the saved filter. If no filter was ever chosen, the id is null and getColorMatrix
     * returns the identity matrix.
     */
    public void showSkinImage(final ImageView imageView, final DataStructure.SkinTheme skin) {
        applyImage(imageView, skin, getColorMatrix(getCurrentFilterId()));
    }

    /**
     * A drawable resource takes priority over the cached image. If the image is not cached, the
     * view keeps whatever it showed before, but the filter matrix is still applied in both cases.
     */
    public void applyImage(final ImageView imageView, final DataStructure.SkinTheme skin, ColorMatrix filterMatrix) {
        if (skin.bgDrawableRes != 0) {
            imageView.setImageResource(skin.bgDrawableRes);
        } else {
            Bitmap bitmap = loadBitmap(skin.bgUrl);
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        }
        ColorUtils.setImageColorMatrix(imageView, filterMatrix);
    }

    /**
     * For example, "film" returns FILM, while null or an id not in FILTERS returns IDENTITY.
     */
    public static ColorMatrix getColorMatrix(String filterId) {
        if (filterId == null) {
            return FilterMatrices.IDENTITY;
        }
        for(FilterItem item : FILTERS) {
            if (item.id.equals(filterId)) return item.matrix;
        }
        return FilterMatrices.IDENTITY;
    }

    /**
     * Keeping the list in the field lets later getRemoteConfig calls skip parsing. A null list is
     * ignored, so the stored copy is never erased by it.
     */
    public void saveRemoteConfig(DataStructure.SkinList skinList) {
        if (skinList == null) return;
        this.remoteConfig = skinList;
        preferences.putString2("skin_manager_remote_config", CommonUtils.toJsonString(skinList));
    }

    /**
     * Previews go through Universal Image Loader and its own caches, not through the skin disk
     * cache. If a skin has neither a preview resource nor a URL, the view is left untouched.
     */
    public void loadImage(final ImageView imageView, final DataStructure.SkinTheme skin) {
        if (skin.previewDrawableRes != 0) {
            imageView.setImageResource(skin.previewDrawableRes);
        } else if (skin.previewUrl != null) {
            // Options: clear the view first, show a placeholder while loading, decode sampled down
            // by an integer factor, and cache the result in memory and on disk.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            optionsBuilder.resetViewBeforeLoading(true);
            optionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT);
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.showImageOnLoading(R.drawable.ic_netease_game);
            com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = optionsBuilder.build();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(skin.previewUrl, imageView, displayOptions);
        }
    }

    /**
     * A built-in skin needs no download; it is only taken out of the removed list. A remote skin
     * must first be found in the remote list, or onFail is called.
     */
    public void downloadSkin(final long skinId, final SkinCallback callback) {
        if (isBuiltIn(skinId)) {
            RemovedSkins skins = loadRemovedSkins();
            skins.restoreSkin(skinId);
            saveRemovedSkins(skins);
            if (callback != null) {
                callback.onProgress(1);
                callback.onSuccess();
            }
            return;
        }
        final DataStructure.SkinTheme skin = findRemoteSkin(skinId);
        if (skin == null) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        // doInBackground runs off the main thread, while onProgressUpdate and onPostExecute run on
        // the main thread, so the callback methods are called there.
        AsyncTask<DataStructure.SkinTheme, Long, Boolean> task = new AsyncTask<DataStructure.SkinTheme, Long, Boolean>() {
            @Override
            protected Boolean doInBackground(DataStructure.SkinTheme... skin) {
                // A new OkHttp client is built for each download, and the call runs synchronously
                // inside the background method.
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(skin[0].bgUrl);
                requestBuilder.get();
                okhttp3.Call call = client.newCall(requestBuilder.build());
                try {
                    okhttp3.Response response = call.execute();
                    // Any status other than 200 skips the body and falls through to return false.
                    if (response.code() == 200) {
                        InputStream in = null;

                        try {
                            in = response.body().byteStream();
                            byte[] buffer = new byte[8192];
                            // This total is the length reported for the body, or -1 if none is
                            // reported. When a length is reported, the result is true only if the
                            // bytes read match it exactly. The image is still written to the cache
                            // before that check.
                            long total = response.body().contentLength();
                            long downloaded = 0;
                            int len;

                            // Reports zero progress first, passing the expected total as the
                            // second value.
                            publishProgress(0l, total);
                            // The whole image is held in memory and written to the cache only once
                            // the stream ends.
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                downloaded += len;
                                publishProgress(downloaded, total);
                                // Cancellation is checked after each chunk of up to 8192 bytes. A
                                // cancelled download returns before saveFile, so no partial image
                                // is cached.
                                if (isCancelled()) {
                                    return false;
                                }
                            }

                            saveFile(skin[0].bgUrl, out.toByteArray());
                            return total < 0 || downloaded == total;
                        } catch (IOException e) {
                            // A read failure is logged and ends in the false result below. The
                            // finally block closes the stream on every path.
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (callback == null) return;
                // On success, the skin is added to the downloaded list before onSuccess runs, so
                // isSkinUsable already returns true inside the callback.
                if (result) {
                    saveDownloadedSkin(skin);
                    callback.onSuccess();
                } else {
                    callback.onFail();
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                // The progress is downloaded divided by total; for example, 4096 of 16384 bytes
                // gives 0.25. A total of zero is skipped to avoid dividing by zero.
                if (callback != null && values[1] != 0) {
                    callback.onProgress((float) values[0] / values[1]);
                }
            }
        };
        task.execute(skin);
    }

    /**
     * Runs the request synchronously on the calling thread, and Android rejects network calls made
     * on the main thread. Returns true only when the body parses to a non-null list, which is then
     * saved. Any IOException gives false.
     */
    public boolean fetchRemoteConfig() {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        try {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(AppConfig2.UrlConfig.skinConfigUrl);
            okhttp3.Call call = client.newCall(requestBuilder.build());
            okhttp3.Response response = call.execute();
            String configStr = response.body().string();
            DataStructure.SkinList skinList = CommonUtils.fromJsonString(configStr, DataStructure.SkinList.class);
            if (skinList != null) {
                saveRemoteConfig(skinList);
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Read from preferences once. It stays null if no filter was ever saved, and that maps to the
     * identity matrix.
     */
    public String getCurrentFilterId() {
        if (currentFilterId == null) {
            currentFilterId = preferences.getString("skin_manager_current_filter_id");
        }
        return currentFilterId;
    }

    /**
     * Defaults to 0 when nothing is saved. deleteSkin refuses id 0, so the default skin cannot be
     * deleted.
     */
    public long getCurrentSkinId() {
        if (currentSkinId == null) {
            currentSkinId = preferences.getLong("skin_manager_current_skin_id", 0L);
        }
        return currentSkinId;
    }

    /**
     * Downloaded skins come first, then built-in ones. A downloaded skin whose image has been
     * evicted from the LRU cache is left out, even though it is still in the downloaded list.
     */
    public ArrayList<DataStructure.SkinTheme> getSkinList() {
        ArrayList<DataStructure.SkinTheme> list = new ArrayList<>();

        // load downloaded skins(not built-in) from disk
        DataStructure.SkinList downloadedSkins = loadDownloadedConfig();
        if (downloadedSkins != null) {
            for (DataStructure.SkinTheme skin : downloadedSkins.skins) {
                if (DiskCacheUtils.contains(diskCache, cacheKey(skin.bgUrl))) {
                    list.add(skin.applyColors());
                }
            }
        }

        RemovedSkins removedSkins = loadRemovedSkins();

        // add built-in skins that have not been removed
        for (DataStructure.SkinTheme skin : AppConfig2.skins) {
            if (removedSkins.isRemovedSkin(skin.skinId)) continue;
            list.add(skin);
        }

        return list;
    }

    /**
     * Cached images are scaled to a quarter in each dimension using integer division; for example,
     * 1080x1920 becomes 270x480. Built-in resources are decoded at full size.
     */
    public Bitmap loadSkinThumbnail(DataStructure.SkinTheme skin) {
        if (skin.bgDrawableRes != 0) {
            return BitmapFactory.decodeResource(appContext.getResources(), skin.bgDrawableRes);
        }

        final Bitmap original = loadBitmap(skin.bgUrl);
        if (original == null) return null;

        return Bitmap.createScaledBitmap(original, original.getWidth() / 4, original.getHeight() / 4, false);
    }

    /**
     * Built-in ids are resolved through findByIdOrDefault. Remote ids have their colours applied,
     * and an id found nowhere returns DEFAULT.
     */
    public DataStructure.SkinTheme getSkinById(long skinId) {
        if (isBuiltIn(skinId)) {
            return DataStructure.SkinTheme.findByIdOrDefault(AppConfig2.skins, skinId);
        }
        DataStructure.SkinList config = getRemoteConfig();
        if (config != null) {
            for (DataStructure.SkinTheme skin : config.skins) {
                if (skin.skinId == skinId) {
                    return skin.applyColors();
                }
            }
        }
        return DataStructure.SkinTheme.DEFAULT;
    }

    /**
     * When saveRemoteConfig has not set the field, the stored JSON is parsed again on every call.
     * The result is not cached.
     */
    public DataStructure.SkinList getRemoteConfig() {
        if (remoteConfig != null) {
            return remoteConfig;
        }

        String remoteSkinListStr = preferences.getString("skin_manager_remote_config");
        if (remoteSkinListStr == null) {
            return null;
        }

        DataStructure.SkinList skinList = CommonUtils.fromJsonString(remoteSkinListStr, DataStructure.SkinList.class);
        if (skinList == null) {
            return null;
        }

        return skinList.getCompat();
    }

    /**
     * Collects remote skins that are not yet usable, which are the ones still available to
     * download, with their colours applied.
     */
    public ArrayList<DataStructure.SkinTheme> getVisibleRemoteSkins() {
        ArrayList<DataStructure.SkinTheme> list = new ArrayList<>();
        DataStructure.SkinList remoteConfig = getRemoteConfig();
        if (remoteConfig != null) {
            for (DataStructure.SkinTheme skin : remoteConfig.skins) {
                if (!isSkinUsable(skin)) {
                    list.add(skin.applyColors());
                }
            }
        }
        return list;
    }

    /**
     * A linear scan over the built-in skins from AppConfig2.
     */
    public boolean isBuiltIn(long skinId) {
        for (DataStructure.SkinTheme skin : AppConfig2.skins) {
            if (skinId == skin.skinId) return true;
        }
        return false;
    }

    public boolean isSkinUsable(DataStructure.SkinTheme skin) {
        if (isBuiltIn(skin.skinId)) {
            RemovedSkins skins = loadRemovedSkins();
            return !skins.isRemovedSkin(skin.skinId);
        }
        DataStructure.SkinList downloadedConfig = loadDownloadedConfig();
        if (downloadedConfig == null) {
            return false;
        }
        if (!downloadedConfig.containsSkin(skin.skinId)) {
            return false;
        }
        if (DiskCacheUtils.contains(diskCache, cacheKey(skin.bgUrl))) {
            return true;
        }
        return false;
    }

    /**
     * A built-in skin is only marked as removed; its resource stays. Any other skin loses its list
     * entry and its cached image. The image URL is looked up through getSkinById, which depends on
     * the remote list, so a skin missing from that list resolves to DEFAULT's URL instead.
     */
    public void deleteSkin(long skinId) {
        if (skinId == 0L) return;

        if (isBuiltIn(skinId)) {
            RemovedSkins skins = loadRemovedSkins();
            skins.addRemovedSkin(skinId);
            saveRemovedSkins(skins);
        } else {
            removeDownloadedSkin(skinId);
            String url = getSkinById(skinId).bgUrl;
            if (url == null) return;
            DiskCacheUtils.remove(diskCache, cacheKey(url));
        }
    }

    /**
     * Stored as is. A null or unknown id later yields the identity matrix.
     */
    public void setCurrentFilterId(String filterId) {
        this.currentFilterId = filterId;
        preferences.putString2("skin_manager_current_filter_id", filterId);
    }

    public void setCurrentSkinId(long skinId) {
        this.currentSkinId = skinId;
        // The skin is resolved now, so getCurrentSkin returns the new skin immediately, before the
        // id is written to preferences.
        this.currentSkin = getSkinById(skinId);
        preferences.putLong2("skin_manager_current_skin_id", skinId);
    }

    /**
     * Each matrix has four rows of five values, producing R, G, B and A in turn. An output channel
     * is the row's dot product with (R, G, B, A, 1): the last column is an offset on the 0–255
     * scale, and results are clamped to that range. For example, GRAY_SCALE maps pure red (255, 0,
     * 0) to about 76.5 on each of R, G and B.
     */
    private static final class FilterMatrices {
        public static final ColorMatrix IDENTITY = new ColorMatrix(
                new float[]{
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0});
        public static final ColorMatrix GRAY_SCALE = new ColorMatrix(
                new float[]{
                        0.3f, 0.59f, .11f, 0, 0,
                        0.3f, 0.59f, .11f, 0, 0,
                        0.3f, 0.59f, .11f, 0, 0,
                        0, 0, 0, 1, 0});
        public static final ColorMatrix FILM = new ColorMatrix(
                new float[]{
                        1F, 0.006f, 0, 0, 0,
                        0, 1f, 0.056f, 0, 0,
                        0.028f, -0.400f, 1f, 0, 0,
                        0, 0, 0, 1, 0});

        /**
         * The offsets shift even black pixels. With this matrix, (0, 0, 0) becomes (0, 48.96,
         * 36.21), because the red result of -55.08 is clamped to 0.
         */
        public static final ColorMatrix OXIDATION = new ColorMatrix(
                new float[]{
                        1.000f, -0.150f, 0.478f, 0.000f, -55.080f,
                        0.064f, 1.000f, 0.120f, 0.000f, 48.960f,
                        -0.344f, 0.250f, 0.714f, 0.000f, 36.210f,
                        0.000f, 0.000f, 0.000f, 1.000f, 0.000f});

        public static final ColorMatrix GREEN = new ColorMatrix(
                new float[]{
                        0.406f, 0.000f, 0.000f, 0.000f, 0.000f,
                        -0.036f, 1.000f, 0.084f, 0.000f, 43.350f,
                        0.000f, 0.014f, 0.620f, 0.000f, 0.000f,
                        0.000f, 0.000f, 0.000f, 1.000f, 0.000f
                });

        public static final ColorMatrix CYAN = new ColorMatrix(
                new float[]{
                        0.192f, 0.042f, 0.384f, 0.000f, 0.000f,
                        0.034f, 1.000f, 0.100f, 0.000f, 19.890f,
                        0.456f, 0.406f, 0.692f, 0.000f, 81.600f,
                        0.000f, 0.000f, 0.000f, 1.000f, 0.000f
                });
        /**
         * The blue row sums all three inputs. A mid-grey of (100, 100, 100) gives 300 − 2.04 =
         * 297.96 for blue, which clamps to 255.
         */
        public static final ColorMatrix BLUE = new ColorMatrix(
                new float[]{
                        0.328f, 0.206f, 0.056f, 0.000f, 0.000f,
                        0.300f, 0.514f, 0.250f, 0.000f, 0.000f,
                        1.000f, 1.000f, 1.000f, 0.000f, -2.040f,
                        0.000f, 0.000f, 0.000f, 1.000f, 0.000f
                });
        public static final ColorMatrix VIRID = new ColorMatrix(
                new float[]{
                        0.242f, 0.000f, 0.000f, 0.000f, 0.000f,
                        0.264f, 0.914f, 0.214f, 0.000f, 23.460f,
                        -0.100f, 0.000f, 0.320f, 0.000f, 0.000f,
                        0.000f, 0.000f, 0.000f, 1.000f, 0.000f
                });
        public static final ColorMatrix SEPIA = new ColorMatrix(
                new float[]{
                        0.393f, 0.769f, 0.189f, 0.000f, 0.000f,
                        0.349f, 0.686f, 0.168f, 0.000f, 0.000f,
                        0.272f, 0.534f, 0.131f, 0.000f, 0.000f,
                        0.000f, 0.000f, 0.000f, 1.000f, 0.000f
                });
        public static final ColorMatrix MOON = new ColorMatrix(
                new float[]{
                        1.000f, 0.364f, 0.334f, 0.000f, 0.000f,
                        0.378f, 1.000f, 0.334f, 0.000f, 0.000f,
                        0.306f, 0.350f, 1.000f, 0.000f, 0.000f,
                        0.000f, 0.000f, 0.000f, 1.000f, 0.000f
                });
        public static final ColorMatrix BROWN = new ColorMatrix(
                new float[]{
                        0.520f, 0.506f, 0.342f, 0.000f, 0.000f,
                        0.314f, 0.464f, 0.134f, 0.000f, 1.530f,
                        0.000f, 0.000f, 0.342f, 0.000f, 0.000f,
                        0.000f, 0.000f, 0.000f, 1.000f, 0.000f
                });
    }
}
