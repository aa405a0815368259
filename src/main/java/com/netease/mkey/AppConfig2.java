package com.netease.mkey;

import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.core.DataStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Written from its callers (no copy stands in the tree): the app's fixed settings.
 */
public class AppConfig2 {
    public static final String packageName = "com.netease.mkey";
    public static final String PACKAGE_NAME = packageName;

    public static final ArrayList<DataStructure.SkinTheme> skins = new ArrayList<>(Arrays.asList(DataStructure.SkinTheme.DEFAULT));

    public static final String[] iconUrls = {};

    // The two splash-ad configs the messenger fetches.
    public static final String splashUrl = CoreStrings.getKiloUrl();
    public static final String splashUrl2 = CoreStrings.getLimaUrl();

    public static class UrlConfig {
        public static final String skinConfigUrl = CoreStrings.getBasePrefix();
        public static final String gameLockConfigUrl = CoreStrings.getBasePrefix();
        public static final String dataConfigUrl = CoreStrings.getBasePrefix();
        // Help pages: the server's, and the local one (an asset) shown without the server.
        public static final String helpUrl = CoreStrings.getBasePrefix();
        public static final String helpPageUrl = "file:///android_asset/help.html";
        public static final String ecardHelpUrl = CoreStrings.getBasePrefix();
        public static final String ecardHelpPageUrl = "file:///android_asset/ecard_help.html";
    }

    public static class CacheSpec {
        public final String path;
        public final int version;
        public final long maxSize;

        public CacheSpec(String path, int version, long maxSize) {
            this.path = path;
            this.version = version;
            this.maxSize = maxSize;
        }
    }

    public static class CacheConfigs {
        public static final CacheSpec splash = new CacheSpec("splash", 1, 10L * 1024 * 1024);
        public static final CacheSpec icon = new CacheSpec("icon", 1, 5L * 1024 * 1024);
        public static final CacheSpec skin = new CacheSpec("skin", 1, 20L * 1024 * 1024);
        public static final CacheSpec gameAds = new CacheSpec("game_ads", 1, 10L * 1024 * 1024);
        public static final CacheSpec commonImage = new CacheSpec("common_image", 1, 20L * 1024 * 1024);
    }

    public static class ToolFeatures {
        // Ids of the tools the game tab shows natively (GameAssistantFragment opens each).
        private static final HashSet<String> IDS = new HashSet<>(Arrays.asList("clock", "kick", "gamelock", "wallpaper"));

        public static boolean isToolFeature(String featureId) {
            return IDS.contains(featureId);
        }
    }
}
