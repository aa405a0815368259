/*
 * Robolectric tests of the help screen, which takes a title plus an online and a local page
 * address as extras. When the online page can't be fetched, the WebView loads the local asset page
 * instead. When the addresses are missing, the screen finishes at once.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.netease.mkey.activity.ScreensTestApp;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class HelpActivityTest {
    @Test
    public void withoutTheServerTheLocalCopyOfTheHelpPageIsShown() throws Exception {
        // Nothing listens on the loopback discard port, so the page cannot be fetched.
        Intent intent = new Intent().putExtra("title", "充值常见问题").putExtra("url", "http://127.0.0.1:9/help")
                .putExtra("local_url", AppConfig2.UrlConfig.ecardHelpPageUrl);
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals("充值常见问题", screen.getTitle().toString());

        WebView web = screen.findViewById(R.id.content);
        // The fallback comes after a failed fetch, so the loop waits up to 50 × 100 ms = 5 s of
        // real time for a URL to be loaded.
        for (int i = 0; i < 50 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AppConfig2.UrlConfig.ecardHelpPageUrl, shadowOf(web).getLastLoadedUrl());
        // Both local pages ship with the app.
        for (String page : new String[] {AppConfig2.UrlConfig.helpPageUrl, AppConfig2.UrlConfig.ecardHelpPageUrl}) {
            // Taking off the asset URL prefix leaves the path inside assets; open throws if the
            // page is missing, and that fails the test.
            screen.getAssets().open(page.substring("file:///android_asset/".length())).close();
        }
    }

    @Test
    public void aHelpPageWithoutItsAddressesIsNotShown() {
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("title", "帮助")).setup().get();
        // With only a title and no addresses, the screen finishes as soon as it is set up.
        assertTrue(screen.isFinishing());
    }
}
