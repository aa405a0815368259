/*
 * Opens the ad web screen with a JSON ad under extra "1" and checks the window title, the URL
 * loaded into the WebView and the zoom controls. An ad without a target URL makes the screen
 * finish as cancelled. A second case starts the reload loop on a page opened with no active
 * network and checks only that the screen survives it.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class AdWebActivityTest {
    private static AdWebActivity open(String ad) {
        return Robolectric.buildActivity(AdWebActivity.class, new Intent().putExtra("1", ad)).setup().get();
    }

    @Test
    public void theAdsPageOpensUnderItsTitleAndAnAdWithoutOneCloses() {
        // The target is loopback port 1, so nothing is fetched; the shadow WebView only records
        // the URL it was asked to load.
        AdWebActivity screen = open("{\"target_url\":\"http://127.0.0.1:1/ad\",\"view_title\":\"活动\"}");
        assertEquals("活动", screen.getTitle().toString());
        WebView page = screen.findViewById(R.id.content);
        assertEquals("http://127.0.0.1:1/ad", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getBuiltInZoomControls());

        AdWebActivity none = open("{\"view_title\":\"活动\"}");
        // Without target_url the screen finishes during setup and sets RESULT_CANCELED.
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    @Test
    public void refreshingTheAdsPageOpenedWithoutNetworkDoesNotCrash() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdWebActivity screen = open("{\"target_url\":\"http://127.0.0.1:1/ad\",\"view_title\":\"活动\"}");
        screen.startReloadLoop();
        // Lets 100 ms of posted reload work run; reaching the assertion means no exception escaped
        // the loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("活动", screen.getTitle().toString());
    }
}
