/*
 * Robolectric checks of the wallpaper screens. Before each check, a MockWebServer is started and
 * the app is pointed at it through "mkey.server.root". listOf builds the list screen for a product
 * id and pumps the looper until the catalog request has reached the server and either the grid has
 * an adapter or a toast has appeared. The remaining checks build WallpaperActivity straight from a
 * "config" set and a "current_index". The sharing check installs the FileProvider and an
 * image-sharing target by hand.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.util.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class WallpaperListActivityTest {
    // The app's server is this machine: it answers with the wallpaper catalog.
    private final MockWebServer server = new MockWebServer();

    /**
     * Two games. xyq has three wallpapers, and its middle one has no url. Every address points at
     * a port where nothing serves images.
     */
    private static final String CATALOG = "{\"data\":["
            + "{\"game\":\"tx3\",\"wallpapers\":[{\"name\":\"雪原\",\"thumb_url\":\"http://127.0.0.1:9/t0.jpg\",\"url\":\"http://127.0.0.1:9/0.jpg\"}]},"
            + "{\"game\":\"xyq\",\"wallpapers\":[{\"name\":\"长安\",\"thumb_url\":\"http://127.0.0.1:9/t1.jpg\",\"url\":\"http://127.0.0.1:9/1.jpg\"},"
            + "{\"name\":\"无名\",\"thumb_url\":\"http://127.0.0.1:9/t2.jpg\"},"
            + "{\"name\":\"东海湾\",\"thumb_url\":\"http://127.0.0.1:9/t3.jpg\",\"url\":\"http://127.0.0.1:9/3.jpg\"}]}]}";

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("mkey.server.root", server.url("/").toString());
        // The app's image loader is set up for the thumbnails.
        ImageLoader.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("mkey.server.root");
        server.shutdown();
    }

    /**
     * Polls for up to 20 s of wall time, draining the main looper every 20 ms. On timeout it
     * returns quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private WallpaperListActivity listOf(String game) throws InterruptedException {
        WallpaperListActivity list = Robolectric.buildActivity(WallpaperListActivity.class,
                new Intent().putExtra("product_id", game)).setup().get();
        // Both outcomes end the wait: an adapter when wallpapers were found, a toast when there
        // were none or the request failed.
        waitFor(() -> server.getRequestCount() > 0 && (list.mRecyclerView.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null));
        return list;
    }

    @Test
    public void theListShowsTheGamesWallpapersFromTheCatalogAndOpensTheTappedOne() throws Exception {
        server.enqueue(new MockResponse().setBody(CATALOG));
        WallpaperListActivity list = listOf("xyq");
        // The catalog is fetched from "/wallpapers". The product id is not in the path.
        assertEquals("/wallpapers", server.takeRequest().getPath());

        RecyclerView grid = list.mRecyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The wallpaper without an address is left out.
        assertEquals(2, grid.getChildCount());
        assertEquals("东海湾", ((TextView) grid.getChildAt(1).findViewById(R.id.title)).getText().toString());

        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), opened.getComponent().getClassName());
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, opened).setup().get();
        // Position 1 of the two usable wallpapers shows as "(2/2)", followed by two spaces and the
        // name.
        assertEquals("(2/2)  东海湾", wallpaper.getTitle().toString());
        // The pager opens on the tapped wallpaper's index among the usable ones.
        assertEquals(1, ((ViewPager) wallpaper.findViewById(R.id.viewpager)).getCurrentItem());

        // Its image has not come (nothing serves it), so there is nothing to save yet.
        wallpaper.findViewById(R.id.save_container).performClick();
        assertEquals("壁纸加载中，请稍后...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGameTheCatalogLacksAndAnUnreachableServerLeaveTheListEmptyAndSaySo() throws Exception {
        server.enqueue(new MockResponse().setBody(CATALOG));
        // qn is not in the catalog.
        WallpaperListActivity list = listOf("qn");
        assertEquals("暂无壁纸", ShadowToast.getTextOfLatestToast());
        assertNull(list.mRecyclerView.getAdapter());

        // Cleared so the next listOf does not end its wait on the earlier toast.
        ShadowToast.reset();
        // With the server down, the request count is still above zero from before, so the wait
        // rests on the toast alone.
        server.shutdown();
        list = listOf("xyq");
        assertEquals("无法访问服务器，请检查网络设置！", ShadowToast.getTextOfLatestToast());
        assertNull(list.mRecyclerView.getAdapter());
    }

    @Test
    public void aWallpaperIndexPastTheSetsUsableWallpapersClosesTheScreen() {
        // Two wallpapers, the second without a url, so only index 0 is usable and index 1 is past
        // them.
        String set = "{\"game\":\"xyq\",\"wallpapers\":[{\"name\":\"长安\",\"thumb_url\":\"t\",\"url\":\"u\"},{\"name\":\"无名\",\"thumb_url\":\"t\"}]}";
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent().putExtra("config", set).putExtra("current_index", 1)).create().get();

        assertTrue(wallpaper.isFinishing());
    }

    @Test
    public void aLoadedWallpaperIsSharedThroughTheAppsFileProvider() throws Exception {
        String set = "{\"game\":\"xyq\",\"wallpapers\":[{\"name\":\"长安\",\"thumb_url\":\"t\",\"url\":\"u\"}]}";
        // The loader keeps the cache folder of the first test that set it up: this one's is wanted.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        ImageLoader.init(RuntimeEnvironment.getApplication());
        // Bytes saved under "u", the wallpaper's url, count as its loaded image.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache()
                .save("u", new ByteArrayInputStream(new byte[] {1, 2, 3}), null);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), viewer);
        // The manifest's file provider, as Android installs it (Robolectric reads no providers from it).
        ProviderInfo files = new ProviderInfo();
        files.name = FileProvider.class.getName();
        files.packageName = RuntimeEnvironment.getApplication().getPackageName();
        files.authority = "com.netease.mkey.fileprovider";
        files.grantUriPermissions = true;
        files.metaData = new Bundle();
        // The file provider's path configuration is the app's gamecenter_file_paths resource.
        files.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.gamecenter_file_paths);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(files);
        // The provider is created with this info, so its authority and paths are attached to it.
        Robolectric.buildContentProvider(FileProvider.class).create(files);
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent().putExtra("config", set).putExtra("current_index", 0)).setup().get();

        wallpaper.findViewById(R.id.share_container).performClick();
        // The share goes out as a chooser whose EXTRA_INTENT holds the send intent, carrying the
        // image's URI in EXTRA_STREAM.
        Intent chooser = shadowOf(wallpaper).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Since Android 7 a file:// address handed to another app throws; the file provider's does not.
        assertEquals("content", uri.getScheme());
        assertEquals("com.netease.mkey.fileprovider", uri.getAuthority());
    }
}
