/*
 * Robolectric checks of the game centre splash. saveAd stores a pending splash config with one
 * 3-second ad and writes image bytes into the image cache under that ad's cache key. Each check
 * then builds GameCenterSplashActivity and advances the main looper to watch the ad dialog and the
 * screen it starts next. opened returns that screen's class name, or null when nothing was
 * started.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.activity.GameCenterEkeyActivity2;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.widget.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import app.image2.DiskCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GameCenterSplashActivityTest {
    /**
     * Consumes the started intent, so a later call sees only activities started after this one.
     */
    private static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** As the messenger saves it: a 3 s ad, its image already in the ad cache. */
    private static void saveAd(byte[] image) {
        // One ad with a duration of 3 s and weight 1. validate() hands the parsed config back, and
        // that is what is saved.
        DataStructure.SplashConfig config = CommonUtils.fromJsonString("{\"show_interval\":60,\"update_interval\":3600,"
                + "\"advertisement\":[{\"id\":\"a1\",\"duration\":3,\"image\":\"http://127.0.0.1:1/a1.png\",\"weight\":1}]}",
                DataStructure.SplashConfig.class).validate();
        AppHolder.getApp().getDatabase().savePendingSplashConfig(config);
        // The bytes go under the ad's own cache key, so the image is already in the ad cache when
        // the ad is shown.
        DiskCacheUtils.writeObject(AppHolder.getApp().getImageLoader(), config.ads.get(0).getCacheKey(), image);
    }

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 ARGB bitmap compressed to PNG gives image bytes that can be decoded.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void theGameCentreShowsTheSplashTheMessengerSavedThenOpensTheGameCentre() {
        saveAd(png());

        GameCenterSplashActivity splash = Robolectric.buildActivity(GameCenterSplashActivity.class).setup().get();
        // The ad is shown as a dialog during setup().
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // 100 ms lets the cached image be set on the ad's view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(((ImageView) ad.findViewById(R.id.image)).getDrawable());
        assertNull(opened(splash));

        // The ad times out 300 ms before its 3 s; the game centre list comes next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertFalse(ad.isShowing());
        assertEquals(GameCenterEkeyActivity2.class.getName(), opened(splash));
    }

    @Test
    public void closingTheAdOpensTheGameCentreOnceAndItsTimeoutDoesNotOpenItAgain() {
        saveAd(png());

        GameCenterSplashActivity splash = Robolectric.buildActivity(GameCenterSplashActivity.class).setup().get();
        Dialog ad = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Closing dismisses the ad and opens the game centre at once.
        ad.findViewById(R.id.close).performClick();
        assertFalse(ad.isShowing());
        assertEquals(GameCenterEkeyActivity2.class.getName(), opened(splash));

        // The ad's 3 s pass: nothing more opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(opened(splash));
    }

    @Test
    public void anAdWhoseImageGetsNoSizeWithinASecondGoesAndTheSplashGoesOn() {
        // A single byte, not a PNG image.
        saveAd(new byte[] {1});

        // Only created, so the image's size can be taken away before start and resume lay the
        // dialog out.
        ActivityController<GameCenterSplashActivity> controller = Robolectric.buildActivity(GameCenterSplashActivity.class).create();
        Dialog ad = ShadowDialog.getLatestDialog();
        ImageView image = ad.findViewById(R.id.image);
        // The ad's image is given no room, so it has no size.
        image.setMinimumWidth(0);
        image.setMinimumHeight(0);
        image.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        GameCenterSplashActivity splash = controller.start().resume().visible().get();
        // 1100 ms, just past the one second the ad's image is given to get a size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(ad.isShowing());
        assertEquals(GameCenterEkeyActivity2.class.getName(), opened(splash));
    }

    @Test
    public void withNoSplashTheGameCentreOpensAtOnceAndLeavingItClosesTheSplash() {
        // No ad is saved in this check, so the game centre is started straight away.
        ActivityController<GameCenterSplashActivity> controller = Robolectric.buildActivity(GameCenterSplashActivity.class).setup();
        GameCenterSplashActivity splash = controller.get();
        // The game centre is started for a result. The splash waits for it without finishing.
        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(GameCenterEkeyActivity2.class.getName(), next.getComponent().getClassName());
        assertFalse(splash.isFinishing());

        // Any result from the game centre finishes the splash.
        shadowOf(splash).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }
}
