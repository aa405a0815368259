/*
 * Tests the two-tab skin manager: the first tab lists skins on the device with the one in use
 * checked, the second lists skins from a saved remote config that can be downloaded. Each test
 * writes a config through SkinManager, sets up ImageLoader and builds the activity. Downloads and
 * list reloads finish off the main thread, so the helpers sleep briefly and drain the main looper
 * until a row or state appears, for at most about ten seconds. The first test downloads from a
 * MockWebServer, applies the skin and removes it, checking the tab strip colour each time; the
 * second uses an unreachable port to check that the default skin can't be removed and that a
 * failed download can be tried again.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.fragment.SkinDownloadedFragment;
import com.netease.mkey.fragment.SkinUnDownloadedFragment;
import com.netease.mkey.util.ImageLoader;
import com.netease.mkey.util.SkinManager;
import com.netease.mkey.widget.CommonUtils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class SkinManagerActivityTest {
    /**
     * Finds the attached fragment of the given tab class and returns the first row of its skins
     * grid, polling up to 400 times at 25 ms for a row to appear. It returns null if none does,
     * and throws if no fragment of that class is attached.
     */
    private static View item(SkinManagerActivity screen, Class<?> tab) throws InterruptedException {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                RecyclerView grid = fragment.getView().findViewById(R.id.skins);
                for (int i = 0; i < 400 && grid.getChildCount() == 0; i++) {
                    // The sleep lets background threads progress, and idle() then runs what they
                    // posted back to the main thread.
                    Thread.sleep(25);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return grid.getChildAt(0);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /**
     * Title of the first downloaded row; the tests poll on it because the list is reread after a
     * change.
     */
    private static String firstDownloaded(SkinManagerActivity screen) throws InterruptedException {
        return ((TextView) item(screen, SkinDownloadedFragment.class).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Unlike item's loop, this one also moves the main looper clock 25 ms per turn, so posts
     * delayed by a timer run too. After 400 turns it gives up without failing, leaving the
     * caller's assertion to report.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /**
     * A tap on a skin row opens a menu dialog; in these tests item 0 applies the skin and item 1
     * removes it.
     */
    private static void pickFromSkinMenu(View skin, int item) {
        skin.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTwoPagesDownloadASkinWhichAppliedChangesTheThemeAndRemovedFallsBackToTheDefault() throws Exception {
        MockWebServer server = new MockWebServer();
        // 4096 zero bytes serve as the background image, matching the config's size of "4K".
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[4096])));
        server.start();
        SkinManager skins = SkinManager.getInstance(RuntimeEnvironment.getApplication());
        // Skin id 9 with two colours, a bg_url on the local server and a preview on port 1, so
        // previews never load.
        skins.saveRemoteConfig(CommonUtils.fromJsonString(
                "{\"skins\":[{\"id\":9,\"game_id\":\"g1\",\"name\":\"晨光\",\"size\":\"4K\",\"primary_color\":\"#FF112233\","
                + "\"tab_indicator_color\":\"#FF00FF00\",\"bg_url\":\"" + server.url("/bg9.png") + "\",\"preview_url\":\"http://127.0.0.1:1/p9.png\"}]}",
                DataStructure.SkinList.class));
        ImageLoader.init(RuntimeEnvironment.getApplication());
        SkinManagerActivity screen = Robolectric.buildActivity(SkinManagerActivity.class).setup().get();
        View strip = screen.findViewById(R.id.tabs);
        // The strip's first child holds one view per tab, in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
        assertEquals("已下载", ((TextView) tabs.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("未下载", ((TextView) tabs.getChildAt(1).findViewById(R.id.text)).getText().toString());

        tabs.getChildAt(1).performClick();
        item(screen, SkinUnDownloadedFragment.class).findViewById(R.id.download).performClick();
        final TextView badge = screen.findViewById(R.id.count_indicator);
        // The count badge shows once the download has finished, and then reads "+1".
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("+1", badge.getText().toString());
        // The server has served its only response and is no longer needed.
        server.shutdown();

        // Back on the first page the list is read again, the downloaded skin first.
        tabs.getChildAt(0).performClick();
        waitFor(() -> "晨光".equals(firstDownloaded(screen)));
        assertEquals("晨光", firstDownloaded(screen));
        View downloaded = item(screen, SkinDownloadedFragment.class);
        pickFromSkinMenu(downloaded, 0);
        // Applying makes id 9 current, checks its row and paints the strip with its primary_color,
        // 0xFF112233.
        assertEquals(9L, skins.getCurrentSkinId());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.icon_checked).getVisibility());
        assertEquals(0xFF112233, ((ColorDrawable) strip.getBackground()).getColor());

        // Removing the skin in use puts the default back.
        pickFromSkinMenu(downloaded, 1);
        // Its confirm button takes no tap in the first second of the device's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The positive button confirms the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the skin in use is removed, id 0 is current, the strip takes the default colour
        // and the default skin is the first downloaded row again.
        assertEquals(0L, skins.getCurrentSkinId());
        assertEquals(DataStructure.SkinTheme.DEFAULT.actionbarColor, ((ColorDrawable) strip.getBackground()).getColor());
        waitFor(() -> DataStructure.SkinTheme.DEFAULT.name.equals(firstDownloaded(screen)));
        assertEquals(DataStructure.SkinTheme.DEFAULT.name, firstDownloaded(screen));
    }

    @Test
    public void theSkinTabsListTheSkinInUseAndThoseToDownloadWhoseFailedDownloadCanBeTriedAgain() throws InterruptedException {
        // Port 1 on this machine: nothing answers, so a download takes the code's failure path.
        SkinManager.getInstance(RuntimeEnvironment.getApplication()).saveRemoteConfig(CommonUtils.fromJsonString(
                "{\"skins\":[{\"id\":7,\"game_id\":\"g1\",\"name\":\"夜色\",\"size\":\"1M\",\"primary_color\":\"#FF112233\","
                + "\"bg_url\":\"http://127.0.0.1:1/bg7.png\",\"preview_url\":\"http://127.0.0.1:1/p7.png\"}]}",
                DataStructure.SkinList.class));
        // The app's start sets up the image loader the previews go through.
        ImageLoader.init(RuntimeEnvironment.getApplication());
        SkinManagerActivity screen = Robolectric.buildActivity(SkinManagerActivity.class).setup().get();

        // With nothing downloaded, the first tab holds only the built-in default, checked as the
        // skin in use.
        View inUse = item(screen, SkinDownloadedFragment.class);
        assertEquals(DataStructure.SkinTheme.DEFAULT.name, ((TextView) inUse.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, inUse.findViewById(R.id.icon_checked).getVisibility());
        // The built-in default skin cannot be removed.
        inUse.performClick();
        // Item 1 asks for removal; for the default skin this ends in a toast instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("默认主题不能删除", ShadowToast.getTextOfLatestToast());

        View remote = item(screen, SkinUnDownloadedFragment.class);
        assertEquals("夜色", ((TextView) remote.findViewById(R.id.title)).getText().toString());
        TextView download = remote.findViewById(R.id.download);
        download.performClick();
        // While a download runs, its button is disabled and a progress view shown; after the
        // failure both are undone and a toast explains it.
        assertFalse(download.isEnabled());
        assertEquals(View.VISIBLE, remote.findViewById(R.id.progress_container).getVisibility());
        // Same polling as the helpers, here until the button is enabled again.
        for (int i = 0; i < 400 && !download.isEnabled(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(download.isEnabled());
        assertEquals(View.GONE, remote.findViewById(R.id.progress_container).getVisibility());
        assertEquals("下载失败，请检查网络设置！", ShadowToast.getTextOfLatestToast());
    }
}
