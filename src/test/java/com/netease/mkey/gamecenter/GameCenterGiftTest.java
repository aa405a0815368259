/*
 * Covers gifts when the server cannot help: a cached gift list must survive a failed fetch, and
 * the parser must reject a list with an incomplete entry. The gift history screen must also open
 * when its cached JSON holds no list. Background AsyncTask work goes through
 * ShadowPausedAsyncTask, run inline in one test and discarded in the other.
 */
package com.netease.mkey.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.mkey.activity.ScreensTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCenterGiftTest {
    @Test
    public void keepsTheCachedGiftsWhenTheServerCannotBeReached() {
        Application app = RuntimeEnvironment.getApplication();
        GameCenterApi api = new GameCenterApi(app);
        DataStructure.GameCenterGiftInfo gifts = new DataStructure.GameCenterGiftInfo();
        DataStructure.GameCenterGiftInfo.GiftItem gift = new DataStructure.GameCenterGiftInfo.GiftItem();
        gift.id = 8;
        gift.title = "Starter pack";
        gift.abstractDescription = "gold";
        gift.description = "100 gold";
        gifts.gifts.add(gift);
        // Stores one gift, id 8, under app id a before any fetch is made.
        GameCenterCache.saveGiftInfo(app, "a", gifts);
        final List<String> calls = new ArrayList<>();
        // AsyncTask bodies now run at once on the calling thread, so the fetch is over by the time
        // loadGiftInfo returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Nothing listens on port 1 of loopback, so the fetch fails.
        GameCenterCache.loadGiftInfo("a", "http://127.0.0.1:1/gift", app, new GameCenterCache.GiftCallback() {
            @Override
            public void onFreshGift(String token, DataStructure.GameCenterGiftInfo info) {
                calls.add("cached " + info.gifts.get(0).title);
            }

            @Override
            public void onCachedGift(String token, DataStructure.GameCenterGiftInfo info) {
                calls.add("fetched");
            }
        });
        // Drains callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // the cached gifts come at once (through onFreshGift); the failed fetch adds nothing
        assertEquals(Arrays.asList("cached Starter pack"), calls);
        // The cache still holds gift 8 after the failed fetch.
        assertEquals(8, GameCenterCache.getGiftInfo(app, "a").gifts.get(0).id);
        // one entry without a field fails the whole list
        try {
            api.parseGiftList("[{\"id\":1,\"used\":0,\"total\":1,\"title\":\"t\",\"abstract\":\"a\","
                    + "\"description\":\"d\",\"from_time\":0,\"to_time\":0},{\"id\":2}]");
            // Reached only if parsing succeeds, which fails the test.
            fail();
        } catch (GameCenterApi.ApiException expected) {
        }
    }

    @Test
    @Config(application = ScreensTestApp.class)
    public void myGiftsOpenWhenTheirCacheHoldsNoList() {
        // Saves a JSON object with no list in it.
        GameCenterCache.saveMyGiftJson(RuntimeEnvironment.getApplication(), "{}");
        // the fetch that follows is held back
        ShadowPausedAsyncTask.overrideExecutor(task -> { });

        GiftHistoryActivity gifts = Robolectric.buildActivity(GiftHistoryActivity.class).setup().get();
        // The activity has not finished itself over the empty cache.
        assertFalse(gifts.isFinishing());
    }
}
