/*
 * Exercises the skin manager's lookups and downloads against a remote list whose files sit on an
 * address where nothing answers. Once its config is saved, a remote skin can be looked up by id
 * and picked as current. It joins the usable list only after a successful download, while the
 * built-in skin with id 0 needs none. Results come back through SkinCallback, at once for unknown
 * or built-in ids and later, through the main looper, for real downloads.
 */
package com.netease.mkey.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.widget.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    /**
     * Builds a one-skin remote list from JSON; primary_color arrives as a #AARRGGBB string.
     */
    private static DataStructure.SkinList remoteList() {
        // Port 1 on this machine: nothing answers, so a download takes the code's failure path.
        return CommonUtils.fromJsonString("{\"skins\":[{\"id\":7,\"game_id\":\"g1\",\"name\":\"夜色\",\"size\":\"1M\","
                + "\"primary_color\":\"#FF112233\",\"bg_url\":\"http://127.0.0.1:1/bg7.png\",\"preview_url\":\"http://127.0.0.1:1/p7.png\"}]}",
                DataStructure.SkinList.class);
    }

    @Test
    public void aSkinAlreadyListedIsNotAddedAgain() {
        DataStructure.SkinList downloaded = CommonUtils.fromJsonString("{\"skins\":[{\"id\":1000}]}", DataStructure.SkinList.class);
        // The added skin has the same id 1000 as the one already listed, so the list keeps its
        // single entry.
        downloaded.addSkinIfAbsent(CommonUtils.fromJsonString("{\"id\":1000}", DataStructure.SkinTheme.class));
        assertEquals(1, downloaded.skins.size());
    }

    @Test
    public void remoteSkinsResolveByIdAndStayOffTheListUntilDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SkinManager skins = SkinManager.getInstance(context);
        assertSame(DataStructure.SkinTheme.DEFAULT, skins.getCurrentSkin());

        skins.saveRemoteConfig(remoteList());
        DataStructure.SkinTheme night = skins.getSkinById(7);
        assertEquals("夜色", night.name);
        // The colour string #FF112233 is parsed into the int 0xFF112233, alpha included.
        assertEquals(0xFF112233, night.primaryColor);
        // An unknown id falls back to the default skin rather than null.
        assertSame(DataStructure.SkinTheme.DEFAULT, skins.getSkinById(99));
        assertEquals(1, skins.getVisibleRemoteSkins().size());
        assertFalse(skins.isSkinUsable(night));
        // Only the built-in skin is on the list, because id 7 has not been downloaded.
        assertEquals(1, skins.getSkinList().size());
        assertTrue(skins.isBuiltIn(0));

        skins.setCurrentSkinId(7);
        assertEquals(7L, skins.getCurrentSkinId());
        assertEquals("夜色", skins.getCurrentSkin().name);

        final List<String> results = new ArrayList<>();
        SkinManager.SkinCallback callback = new SkinManager.SkinCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFail() {
                results.add("fail");
            }

            @Override
            public void onProgress(float progress) {
            }
        };
        skins.downloadSkin(99, callback);
        assertEquals("fail", results.get(0));

        skins.downloadSkin(7, callback);
        // Waits up to 200 × 25 ms = 5 s, idling the main looper each round so that a callback
        // posted there can run.
        for (int i = 0; i < 200 && results.size() < 2; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("fail", results.get(1));
        assertFalse(skins.isSkinUsable(night));

        // The built-in default is "downloaded" at once.
        skins.downloadSkin(0, callback);
        assertEquals("ok", results.get(2));
    }
}
