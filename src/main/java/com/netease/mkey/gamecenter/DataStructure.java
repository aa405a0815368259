/*
 * Models the game center catalog that Gson reads from JSON: app entries, recommendations, category
 * metadata and video playlists, plus a gift list that is written back out with org.json. Each
 * Gson-mapped class implements Compatible, and its getCompat either fills defaults and derived
 * fields after parsing or returns null to reject the object. GameCenterInfo.getCompat drives this
 * for the whole tree, passing its lists through filterCompat and normalizing metadata, then
 * rejecting itself if a required part is missing. AppInfo also carries download and install state
 * that is not in the JSON, and copyState moves that state between instances. StInfo wraps a result
 * with a status code and an error message.
 */
package com.netease.mkey.gamecenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStructure {
    /**
     * Null-safe equality. Two nulls are equal, exactly one null is unequal, and otherwise the
     * first value's equals decides.
     */
    private static final <T> boolean isEqual(T v1, T v2) {
        if (v1 == null && v2 == null)
            return true;
        if (v1 == null || v2 == null)
            return false;
        return v1.equals(v2);
    }

    /**
     * One catalog entry. The annotated fields come from JSON, and the fields after them hold
     * derived and runtime state that getCompat and copyState fill.
     */
    public static final class AppInfo implements com.netease.mkey.core.DataStructure.Compatible<AppInfo>, Serializable {
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("local_icon")
        public String localIcon;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("package")
        public String packageName;

        /**
         * Raw orientation flag. getCompat turns any nonzero value into isLandscape true.
         */
        @Expose
        @SerializedName("landscape")
        public int landscape;

        @Expose
        @SerializedName("extra_info")
        public String extraInfo;

        @Expose
        @SerializedName("video")
        public VideoConfig videoConfig;

        @Expose
        @SerializedName("icon_url")
        public String iconUrl;

        @Expose
        @SerializedName("label_url")
        public String labelUrl;

        @Expose
        @SerializedName("version_code")
        public int version;

        @Expose
        @SerializedName("short_description")
        public String intro;

        @Expose
        @SerializedName("category")
        public String category;

        @Expose
        @SerializedName("latest_activity")
        public String latestActivity;

        @Expose
        @SerializedName("visit_url")
        public String visitUrl;

        @Expose
        @SerializedName("detail_description")
        public String desc;

        @Expose
        @SerializedName("screen_shots")
        public ArrayList<String> screenshotUrls;

        @Expose
        @SerializedName("download_url")
        public String downloadUrl;

        @Expose
        @SerializedName("download_tips")
        public String downloadTips;

        // state
        public int state;
        public boolean isLandscape;
        /**
         * Starts at 100 until copyState or other code overwrites it.
         */
        public long totalSize = 100;

        /**
         * Rebuilt from screenshotUrls on every getCompat call, so changes made to it directly are
         * lost the next time getCompat runs.
         */
        public ArrayList<ScreenshotInfo> screenshots;

        public boolean isInstalled;
        public int installedVersion;

        
        /**
         * Together with downloadedSize, this is runtime progress that copyState carries over and
         * equals ignores.
         */
        public int downloadId;
        public long downloadedSize;

        /**
         * Values for the state field, numbered 0 through 7.
         */
        public static final class State {
            public static final int NOT_DOWNLOADED = 0;
            public static final int NEED_UPDATE = 1;
            public static final int DOWNLOADING = 2;
            public static final int PAUSED = 3;
            public static final int DOWNLOAD_ERROR = 4;
            public static final int DOWNLOADED = 5;
            public static final int INSTALL_ERROR = 6;
            public static final int INSTALLED = 7;
        }

        /**
         * Transfers only download and install progress from app, which must be non-null. Catalog
         * fields, isLandscape and screenshots are left unchanged.
         */
        public void copyState(AppInfo app) {
            downloadId = app.downloadId;
            downloadedSize = app.downloadedSize;
            totalSize = app.totalSize;
            state = app.state;
            isInstalled = app.isInstalled;
            installedVersion = app.installedVersion;
        }

        /**
         * id, name, packageName and iconUrl are compared through this object's own fields, so they
         * must be non-null or a NullPointerException is thrown. iconUrl is made non-null by
         * getCompat. Runtime state is not compared, so two entries that differ only in download
         * progress are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (!(obj instanceof AppInfo))
                return false;
            AppInfo objInfo = (AppInfo) obj;
            if (!id.equals(objInfo.id))
                return false;
            if (!name.equals(objInfo.name))
                return false;
            if (!packageName.equals(objInfo.packageName))
                return false;
            if (!iconUrl.equals(objInfo.iconUrl))
                return false;
            if (!DataStructure.isEqual(intro, objInfo.intro))
                return false;
            if (!DataStructure.isEqual(latestActivity, objInfo.latestActivity))
                return false;
            if (!DataStructure.isEqual(desc, objInfo.desc))
                return false;
            return true;
        }

        private static final long serialVersionUID = -881620199264654869L;

        @Override
        public AppInfo getCompat() {
            // These three fields are required. If any is missing, the entry is rejected and
            // nothing below runs.
            if (screenshotUrls == null || category == null || downloadUrl == null)
                return null;
            // For example, landscape 2 gives true and landscape 0 gives false.
            isLandscape = landscape == 0 ? false : true;
            // Empty defaults keep equals and later string use from hitting null on these optional
            // URLs.
            if (iconUrl == null)
                iconUrl = "";
            if (labelUrl == null)
                labelUrl = "";
            // An invalid config becomes null here and is then replaced by the default. As a
            // result, videoConfig is never null after a successful call.
            if (videoConfig != null)
                videoConfig = videoConfig.getCompat();
            if (videoConfig == null) {
                videoConfig = VideoConfig.getDefault();
            }
            // Each URL becomes one ScreenshotInfo that uses the same URL for preview and full size
            // and takes the app's orientation.
            screenshots = new ArrayList<ScreenshotInfo>();
            for (String url : screenshotUrls) {
                screenshots.add(new ScreenshotInfo(url, isLandscape));
            }
            return this;
        }
    }

    public static final class ScreenshotInfo implements Serializable {
        public String previewUrl;
        public String fullSizeUrl;

        public boolean isLandscape;

        /**
         * previewUrl and fullSizeUrl always start as the same URL.
         */
        public ScreenshotInfo(String url, boolean isLandscape) {
            this.isLandscape = isLandscape;
            previewUrl = url;
            fullSizeUrl = url;
        }

        private static final long serialVersionUID = 8119928394614553203L;
    }

    /**
     * Root of the catalog. getCompat must succeed before findCategoryById or isSyncGame is used,
     * because only then are metadata and syncGames guaranteed non-null.
     */
    public static final class GameCenterInfo implements com.netease.mkey.core.DataStructure.Compatible<GameCenterInfo> {
        @Expose
        @SerializedName("version")
        public String version;
        @Expose
        @SerializedName("applications")
        public ArrayList<AppInfo> apps;
        @Expose
        @SerializedName("game_tools")
        public ArrayList<AppInfo> gameTools;

        @Expose
        @SerializedName("recommended_applications")
        public ArrayList<RecommendedInfo> recommends;

        @Expose
        @SerializedName("metadata")
        public Metadata metadata;

        @Expose
        @SerializedName("sync_games")
        public ArrayList<String> syncGames;


        /**
         * Compares version and the three lists element by element with their equals methods.
         * metadata and syncGames are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (!(obj instanceof GameCenterInfo))
                return false;
            GameCenterInfo objInfo = (GameCenterInfo) obj;
            if (!DataStructure.isEqual(version, objInfo.version))
                return false;
            if (!DataStructure.isEqual(apps, objInfo.apps))
                return false;
            if (!DataStructure.isEqual(gameTools, objInfo.gameTools))
                return false;
            if (!DataStructure.isEqual(recommends, objInfo.recommends))
                return false;

            return true;
        }

        /**
         * Searches apps before gameTools and returns the first match, so a package listed in both
         * resolves to the apps entry. Every entry needs a non-null packageName. pkg may be null
         * and then matches nothing.
         */
        public AppInfo findApp(String pkg) {
            if (apps != null)
                for (AppInfo app : apps) {
                    if (app.packageName.equals(pkg))
                        return app;
                }
            if (gameTools != null) {
                for (AppInfo app : gameTools) {
                    if (app.packageName.equals(pkg))
                        return app;
                }
            }
            return null;
        }

        /**
         * Same search order as findApp, keyed on id instead. Every entry needs a non-null id.
         */
        public AppInfo findAppById(String id) {
            if (apps != null) {
                for (AppInfo app : apps) {
                    if (app.id.equals(id))
                        return app;
                }
            }
            if (gameTools != null) {
                for (AppInfo app : gameTools) {
                    if (app.id.equals(id))
                        return app;
                }
            }
            return null;
        }

        public Category findCategoryById(String id) {
            // metadata must be non-null here, which a successful getCompat guarantees.
            for (Category category : metadata.categories) {
                if (category.id.equals(id))
                    return category;
            }
            return null;
        }
        public boolean isSyncGame(String gameId) {
            // Linear scan. gameId must be non-null, because equals is called on it.
            for (String id : syncGames) {
                if (gameId.equals(id))
                    return true;
            }
            return false;
        }

        @Override
        public GameCenterInfo getCompat() {
            // The lists and metadata are normalized first and checked for null afterwards, so a
            // part that normalization rejects also rejects the whole catalog.
            apps = com.netease.mkey.core.DataStructure.filterCompat(apps);
            gameTools = com.netease.mkey.core.DataStructure.filterCompat(gameTools);
            recommends = com.netease.mkey.core.DataStructure.filterCompat(recommends);
            if (metadata != null) {
                metadata = metadata.getCompat();
            }
            if (apps == null || gameTools == null || recommends == null || metadata == null)
                return null;
            // sync_games is optional and becomes an empty list, so isSyncGame can iterate without
            // a null check.
            if (syncGames == null) {
                syncGames = new ArrayList<String>();
            }
            return this;
        }
    }

    /**
     * Mutable result holder. Each success or failure call overwrites every field and returns this
     * for chaining, so the outcome of the last call wins.
     */
    public static final class StInfo<T> {
        public long st;
        public String errMsg;
        public T data;

        public boolean success;

        public StInfo<T> failure(String errMsg) {
            // A failure without an explicit code uses st -1.
            return failure(-1, errMsg);
        }

        public StInfo<T> success(T data) {
            // A success without an explicit code uses st 0.
            return success(0, data);
        }

        public StInfo<T> failure(long st, String errMsg) {
            this.st = st;
            this.errMsg = errMsg;
            // data is cleared so no earlier success payload remains on a failed result.
            this.data = null;
            success = false;
            return this;
        }

        public StInfo<T> success(long st, T data) {
            this.st = st;
            // errMsg is cleared so no earlier failure message remains on a successful result.
            this.errMsg = null;
            this.data = data;
            success = true;
            return this;
        }
    }

    /**
     * GSON
     */
    public static final class RecommendedInfo implements com.netease.mkey.core.DataStructure.Compatible<RecommendedInfo> {
        /**
         * imageUrl is the only field getCompat requires. action, target and url may stay null.
         */
        @Expose
        @SerializedName("image_url")
        public String imageUrl;
        @Expose
        @SerializedName("action")
        public String action;
        @Expose
        @SerializedName("target")
        public String target;
        @Expose
        @SerializedName("url")
        public String url;

        /**
         * Known values for action. getCompat does not check action against them.
         */
        public static final class ACTION {
            public static final String REFERENCE = "reference";
            public static final String URL = "url";
        }

        /**
         * All four fields are compared null-safely, so this never throws on missing fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (!(obj instanceof RecommendedInfo))
                return false;
            RecommendedInfo objInfo = (RecommendedInfo) obj;
            if (!DataStructure.isEqual(action, objInfo.action))
                return false;
            if (!DataStructure.isEqual(imageUrl, objInfo.imageUrl))
                return false;
            if (!DataStructure.isEqual(target, objInfo.target))
                return false;
            if (!DataStructure.isEqual(url, objInfo.url))
                return false;
            return true;
        }

        @Override
        public RecommendedInfo getCompat() {
            if (imageUrl == null)
                return null;
            return this;
        }
    }

    /**
     * The id constants match key names of GameCenterInfo's JSON lists. getCompat rejects a section
     * that lacks an id or a name.
     */
    public static class Section implements com.netease.mkey.core.DataStructure.Compatible<Section> {
        public static final String NORMAL_ID = "applications";
        public static final String TOOLS_ID = "game_tools";
        public static final String SYNC_GAME_ID = "sync_games";

        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("name")
        public String name;

        @Override
        public Section getCompat() {
            if (id == null || name == null)
                return null;
            return this;
        }
    }

    /**
     * GSON
     */
    public static class Category implements com.netease.mkey.core.DataStructure.Compatible<Category> {
        /**
         * Reserved category id for installed apps.
         */
        public static final String INSTALLED_ID = "installed";

        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("sections")
        public ArrayList<Section> sections;

        @Override
        public Category getCompat() {
            // A category needs both an id and a name. Sections are optional.
            if (id == null || name == null)
                return null;
            if (sections != null) {
                sections = com.netease.mkey.core.DataStructure.filterCompat(sections);
            }
            // This also covers filterCompat returning null, so sections is never null after a
            // successful call.
            if (sections == null)
                sections = new ArrayList<Section>();
            return this;
        }
    }

    /**
     * GSON
     */
    public static class Metadata implements com.netease.mkey.core.DataStructure.Compatible<Metadata> {
        @Expose
        @SerializedName("categories")
        public ArrayList<Category> categories;

        @Override
        public Metadata getCompat() {
            // Rejects metadata with no categories, whether the list is absent or empty after
            // filtering. GameCenterInfo.getCompat then rejects the whole catalog.
            if (categories == null)
                return null;
            categories = com.netease.mkey.core.DataStructure.filterCompat(categories);
            if (categories == null || categories.size() == 0)
                return null;
            return this;
        }
    }

    public static class VideoConfig implements com.netease.mkey.core.DataStructure.Compatible<VideoConfig>, Serializable {
        // video resolution
        @Expose
        @SerializedName("width")
        public int width;

        @Expose
        @SerializedName("height")
        public int height;

        @Expose
        @SerializedName("playlist")
        public ArrayList<VideoInfo> videos;

        /**
         * Builds a new 1280x720 config with an empty playlist on each call. AppInfo.getCompat uses
         * it when the parsed config is missing or invalid.
         */
        public static VideoConfig getDefault() {
            VideoConfig config = new DataStructure.VideoConfig();
            config.width = 1280;
            config.height = 720;
            config.videos = new ArrayList<DataStructure.VideoInfo>();
            return config;
        }

        @Override
        public VideoConfig getCompat() {
            // Each dimension must lie in 1..3000 inclusive. For example, width 3000 passes, while
            // width 0 or 3001 rejects the config.
            if (width <= 0 || width > 3000 || height <= 0 || height > 3000)
                return null;
            if (videos == null)
                return null;
            videos = com.netease.mkey.core.DataStructure.filterCompat(videos);
            // A config with no usable videos is rejected, which makes AppInfo fall back to the
            // default config.
            if (videos == null || videos.size() == 0)
                return null;
            return this;
        }

        private static final long serialVersionUID = -3188738076427600257L;
    }

    public static class VideoInfo implements com.netease.mkey.core.DataStructure.Compatible<VideoInfo>, Serializable {
        @Expose
        @SerializedName("cover")
        public String coverUrl;

        @Expose
        @SerializedName("video-lo")
        public String videoLoUrl;

        @Expose
        @SerializedName("video")
        public String videoUrl;

        // url
        @Expose
        @SerializedName("finale")
        public String finaleUrl;

        // 0: no auto start. 1: auto start.
        @Expose
        @SerializedName("mode")
        public int mode;

        // 0: portrait. 1: landscape
        @Expose
        @SerializedName("landscape")
        public int landscapeInt;
        public boolean landscape;

        public boolean autoStart;

        @Override
        public VideoInfo getCompat() {
            // The main video URL is required. Null and empty strings are both rejected.
            if (videoUrl == null || videoUrl.equals(""))
                return null;
            // Without a low-resolution URL, the main URL is used, so videoLoUrl is never empty
            // after a successful call.
            if (videoLoUrl == null || videoLoUrl.equals("")) {
                videoLoUrl = videoUrl;
            }
            // An empty string is turned into null, so callers only need to test finaleUrl for
            // null.
            if (finaleUrl == null || finaleUrl.equals(""))
                finaleUrl = null;
            // Any nonzero mode enables auto start. For example, mode 1 gives true and mode 0 gives
            // false.
            autoStart = mode == 0 ? false : true;
            landscape = landscapeInt == 0 ? false : true;
            return this;
        }

        private static final long serialVersionUID = 243328846799263936L;
    }

    /**
     * Not mapped by Gson. It is compared with equalTo and serialized by hand in toJsonString.
     */
    public static final class GameCenterGiftInfo {

        public static class GiftItem implements Serializable {
            public long id;
            public String title;
            public long used;

            public long total;
            public String abstractDescription;
            public String description;
            public long fromTime;
            public long toTime;

            /**
             * title, abstractDescription and description are compared through this item's own
             * fields, so they must be non-null. A null field on that only makes the result false.
             */
            public boolean equalTo(GiftItem that) {
                if (that == null)
                    return false;
                if (this.id != that.id)
                    return false;
                if (this.used != that.used)
                    return false;
                if (this.total != that.total)
                    return false;
                if (this.fromTime != that.fromTime)
                    return false;
                if (this.toTime != that.toTime)
                    return false;
                if (!this.title.equals(that.title))
                    return false;
                if (!this.abstractDescription.equals(that.abstractDescription))
                    return false;
                if (!this.description.equals(that.description))
                    return false;

                return true;
            }
            private static final long serialVersionUID = 2771422789781656613L;
        }

        public ArrayList<GiftItem> gifts = new ArrayList<GiftItem>();

        /**
         * The comparison depends on order, so the same gifts in a different order are unequal.
         * Both gift lists must be non-null, and the field initializer ensures that unless it is
         * reassigned.
         */
        public boolean equalTo(GameCenterGiftInfo that) {
            if (that == null)
                return false;

            if (this.gifts.size() != that.gifts.size())
                return false;
            for (int i = 0; i < this.gifts.size(); i++) {
                if (!this.gifts.get(i).equalTo(that.gifts.get(i)))
                    return false;
            }

            return true;
        }

        /**
         * Writes each gift as an object, with abstractDescription stored under the key abstract.
         * On any JSONException it returns an empty string instead of a partial array.
         */
        public String toJsonString() {
            JSONArray gifts = new JSONArray();
            for (GiftItem j : this.gifts) {
                JSONObject gift = new JSONObject();
                try {
                    gift.put("id", j.id);
                    gift.put("used", j.used);
                    gift.put("total", j.total);
                    gift.put("title", j.title);
                    gift.put("abstract", j.abstractDescription);
                    gift.put("description", j.description);
                    gift.put("from_time", j.fromTime);
                    gift.put("to_time", j.toTime);
                    gifts.put(gift);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
            }
            return gifts.toString();
        }
    }
}
