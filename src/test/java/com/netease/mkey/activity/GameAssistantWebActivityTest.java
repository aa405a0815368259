/*
 * Opens GameAssistantWebActivity inside ScreensTestApp with an intent built by tool(). The tests
 * check the page title, the user agent and how downloads are handed off. They also check the error
 * dialog shown when the tool page's server cannot be reached, how a page's app-info request is
 * answered under the stored package config, and the cancelled finish when the game record is
 * missing.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.init.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GameAssistantWebActivityTest {
    private static Intent tool(boolean withGame) {
        // Extras are keyed "2" for the entry and "3" for the tool's account; the game record goes
        // under "1" only when withGame is true.
        Intent intent = new Intent().putExtra("2", new DataStructure.EncodedEntry("alice@163.com", "alice", 1))
                .putExtra("3", new DataStructure.UserAccount("treasure", "藏宝阁", null, "藏宝阁", true, 1));
        if (withGame) {
            DataStructure.SecretRecord game = new DataStructure.SecretRecord();
            game.account = "xyq";
            game.secret = "s1";
            intent.putExtra("1", game);
        }
        return intent;
    }

    @Test
    public void theToolPageIsAskedOfTheServerAndItsErrorIsShown() throws Exception {
        GameAssistantWebActivity screen = Robolectric.buildActivity(GameAssistantWebActivity.class, tool(true))
                .setup().get();
        // The title comes from the tool account's display name.
        assertEquals("藏宝阁", screen.getTitle().toString());
        // The page tells the app by its user agent, and a file it links to goes to the device's viewer.
        WebView web = screen.findViewById(R.id.web);
        // The user agent ends with a space, the package name, a slash and the installed version
        // name.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" " + screen.getPackageName() + "/"
                + screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName));
        // A download started by the page becomes an ACTION_VIEW intent for the same URL, started
        // from the application.
        shadowOf(web).getDownloadListener().onDownloadStart("https://h5.example/a.apk", "", "", "", 1L);
        Intent download = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://h5.example/a.apk", download.getDataString());

        // The server's address is on loopback, where nothing answers.
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds, sleeping 20 ms and idling the main looper each time, so the
        // failed request can post its dialog on the main thread.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(dialog).getMessage().toString());
        // The error leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPageAskingForAnAppWithoutACallbackGetsNoScriptRun() {
        GameAssistantWebActivity screen = Robolectric.buildActivity(GameAssistantWebActivity.class, tool(true))
                .setup().get();
        // The page's site may ask about this app.
        DataStructure.Configuration.WebApiPackageConfig.ConfigItem item = new DataStructure.Configuration.WebApiPackageConfig.ConfigItem();
        // Site and package patterns are regular expressions, so the dots in the package name are
        // escaped to match only themselves.
        item.sitePatterns = new ArrayList<>(Collections.singletonList("https://h5\\.example/.*"));
        item.pkgPatterns = new ArrayList<>(Collections.singletonList(screen.getPackageName().replace(".", "\\.")));
        DataStructure.Configuration.WebApiPackageConfig config = new DataStructure.Configuration.WebApiPackageConfig();
        // The compat form of the config is placed on the test Store's public packageConfig field,
        // which is what getWebApiPackageConfig returns.
        config.callerConfig = new ArrayList<>(Collections.singletonList(item));
        ((ScreensTestApp.Store) AppHolder.getApp().getDatabase()).packageConfig = config.getCompat();
        WebView web = screen.findViewById(R.id.web);
        web.loadUrl("https://h5.example/tool.html");
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The request is consumed, but with no callback nothing new is loaded; the last loaded URL
        // is still the tool page.
        assertTrue(client.shouldOverrideUrlLoading(web, "mkey://app/get?android_package=" + screen.getPackageName()));
        assertEquals("https://h5.example/tool.html", shadowOf(web).getLastLoadedUrl());

        // A named callback gets the app's name and version.
        assertTrue(client.shouldOverrideUrlLoading(web, "mkey://app/get?callback=onAppInfo&android_package="
                + screen.getPackageName()));
        // With a callback named, the answer is delivered by loading a javascript: URL that calls
        // onAppInfo.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:onAppInfo("));
    }

    @Test
    public void aToolOpenedWithoutItsGameClosesAsCancelled() {
        GameAssistantWebActivity screen = Robolectric.buildActivity(GameAssistantWebActivity.class, tool(false))
                .setup().get();
        // With no game record the screen finishes at once with RESULT_CANCELED.
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
