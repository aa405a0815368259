/*
 * Checks how the game centre's info comes out of the disk cache and out of the API's parser.
 * Helpers build the info JSON from app and tool fragments and write it to the general DiskLruCache
 * under game_center_json, and GameCenterCache.getGameCenterInfo then reads it back. Other tests in
 * this package reuse these helpers to seed the cache.
 */
package com.netease.mkey.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jakewharton.disklrucache.DiskLruCache;
import com.netease.mkey.gamecenter.cache.DiskCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameCenterCacheTest {
    /**
     * The format arguments are, in order, the id, the name, the package, and the file name in the
     * download URL.
     */
    static final String APP = "{\"id\":\"%s\",\"name\":\"%s\",\"package\":\"%s\",\"category\":\"c\","
            + "\"download_url\":\"http://127.0.0.1/%s.apk\",\"screen_shots\":[]}";

    static String info(String apps, String tools) {
        return "{\"version\":\"7\",\"applications\":[" + apps + "],\"game_tools\":[" + tools + "],"
                + "\"recommended_applications\":[],\"metadata\":{\"categories\":[{\"id\":\"applications\","
                + "\"name\":\"Games\",\"sections\":[{\"id\":\"applications\",\"name\":\"Games\"}]}]}}";
    }

    static void putCachedInfo(Application app, String json) {
        CacheConfig.CacheSpec spec = CacheConfig.Caches.general;
        // Opens the cache with the name, version and size limit of CacheConfig.Caches.general;
        // putObject must report success, or the test stops here.
        DiskLruCache cache = DiskCache.openCache(app, spec.name, spec.version, spec.sizeLimit);
        assertTrue(DiskCache.putObject(cache, "game_center_json", json));
    }

    @Test
    public void readsAppsAndToolsFromTheCachedInfo() {
        Application app = RuntimeEnvironment.getApplication();
        String noDownload = "{\"id\":\"x\",\"name\":\"X\",\"package\":\"p.x\",\"category\":\"c\",\"screen_shots\":[]}";
        // The apps are Game A and one entry without download_url; the tools are Tool A, which
        // reuses id a, and Tool T.
        putCachedInfo(app, info(String.format(APP, "a", "Game A", "p.a", "a") + "," + noDownload,
                String.format(APP, "a", "Tool A", "p.ta", "ta") + "," + String.format(APP, "t", "Tool T", "p.t", "t")));

        DataStructure.GameCenterInfo info = GameCenterCache.getGameCenterInfo(app);

        // an app without a download url is dropped; apps are searched before tools
        assertEquals("7", info.version);
        // Of the two apps only Game A is kept. The lookup of "a" returns Game A rather than Tool
        // A, and "t" is still found among the tools.
        assertEquals(1, info.apps.size());
        assertEquals("Game A", info.findAppById("a").name);
        assertEquals("p.t", info.findAppById("t").packageName);
    }

    @Test
    public void anAppsVideoWithoutALowResolutionPlaysTheFullOneAndStartsAsItsModeSays() throws Exception {
        GameCenterApi api = new GameCenterApi(RuntimeEnvironment.getApplication());
        // The tools list is empty, so the parsed info holds only this app; its single playlist
        // entry has only a full video URL and mode 1.
        DataStructure.GameCenterInfo info = api.parseGameCenterInfo(info("{\"id\":\"a\",\"name\":\"Game A\",\"package\":\"p.a\",\"category\":\"c\","
                + "\"download_url\":\"http://127.0.0.1/a.apk\",\"screen_shots\":[],\"video\":{\"width\":1280,"
                + "\"height\":720,\"playlist\":[{\"video\":\"http://127.0.0.1/a.mp4\",\"mode\":1}]}}", ""));

        DataStructure.VideoInfo video = info.findAppById("a").videoConfig.videos.get(0);

        // With no low-resolution URL given, the full URL fills videoLoUrl.
        assertEquals("http://127.0.0.1/a.mp4", video.videoLoUrl);
        assertTrue(video.autoStart);
    }
}
