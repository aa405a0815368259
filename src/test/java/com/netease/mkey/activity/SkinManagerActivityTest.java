package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.fragment.SkinDownloadedFragment;
import com.netease.mkey.fragment.SkinUnDownloadedFragment;
import com.netease.mkey.util.ImageLoader;
import com.netease.mkey.util.SkinManager;
import com.netease.mkey.widget.CommonUtils;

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
    private static View item(SkinManagerActivity screen, Class<?> tab) throws InterruptedException {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                RecyclerView grid = fragment.getView().findViewById(R.id.skins);
                for (int i = 0; i < 400 && grid.getChildCount() == 0; i++) {
                    Thread.sleep(25);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return grid.getChildAt(0);
            }
        }
        throw new AssertionError("no tab " + tab);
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

        View inUse = item(screen, SkinDownloadedFragment.class);
        assertEquals(DataStructure.SkinTheme.DEFAULT.name, ((TextView) inUse.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, inUse.findViewById(R.id.icon_checked).getVisibility());
        // The built-in default skin cannot be removed.
        inUse.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("默认主题不能删除", ShadowToast.getTextOfLatestToast());

        View remote = item(screen, SkinUnDownloadedFragment.class);
        assertEquals("夜色", ((TextView) remote.findViewById(R.id.title)).getText().toString());
        TextView download = remote.findViewById(R.id.download);
        download.performClick();
        assertFalse(download.isEnabled());
        assertEquals(View.VISIBLE, remote.findViewById(R.id.progress_container).getVisibility());
        for (int i = 0; i < 400 && !download.isEnabled(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(download.isEnabled());
        assertEquals(View.GONE, remote.findViewById(R.id.progress_container).getVisibility());
        assertEquals("下载失败，请检查网络设置！", ShadowToast.getTextOfLatestToast());
    }
}
