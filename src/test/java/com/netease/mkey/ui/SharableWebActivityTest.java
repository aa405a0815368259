/*
 * Checks the web screen that shows a page described by a ShareMessage under extra "1": loading its
 * address under its title, the share and browser menu items, the share submenu built from
 * installed send handlers, and closing when there is no address. The open helper builds the intent
 * all tests use. installSharer registers fake packages with Robolectric's package manager that
 * answer a plain-text ACTION_SEND, so the share submenu has entries to filter and order. The
 * second test opens the submenu the way the overflow menu does before reading it.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.ShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class SharableWebActivityTest {

    /**
     * The sharable flag decides whether the share item is visible; an empty url is the case in
     * which the screen closes.
     */
    private static Intent open(String url, boolean sharable) {
        // What the splash does with a web ad: the share message under extra "1".
        ShareMessage message = new ShareMessage();
        message.url = url;
        message.title = "活动";
        message.sharable = sharable;
        message.source = "startup_ad";
        return new Intent(RuntimeEnvironment.getApplication(), SharableWebActivity.class)
                .putExtra("1", message);
    }

    @Test
    public void anAdPageLoadsUnderItsTitleCanBeSharedAndOpensInTheBrowser() {
        SharableWebActivity activity = Robolectric.buildActivity(SharableWebActivity.class, open("https://h5.example/event", true)).setup().get();
        WebView page = activity.findViewById(R.id.content);
        // The WebView shadow records the last address passed to loadUrl; nothing is fetched.
        assertEquals("https://h5.example/event", Shadows.shadowOf(page).getLastLoadedUrl());
        assertEquals("活动", activity.getTitle().toString());

        ShadowActivity shadow = Shadows.shadowOf(activity);
        Menu menu = shadow.getOptionsMenu();
        // A message that may be shared shows the share item.
        assertTrue(menu.findItem(R.id.menu_share).isVisible());
        // The browser item hands the page address to the system as an ACTION_VIEW intent with that
        // address as its data.
        shadow.clickMenuItem(R.id.menu_browser);
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h5.example/event", browser.getDataString());
    }

    /**
     * Installs a package with the given version name and one activity matching ACTION_SEND with
     * the default category and text/plain, so that activity turns up when the share targets are
     * queried.
     */
    private static void installSharer(String packageName, String versionName) throws Exception {
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        packages.installPackage(info);
        // The activity is named after the package plus ".ShareActivity"; with no label set, that
        // class name is the title the test later expects for an ordinary handler.
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        packages.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(share, filter);
    }

    @Test
    public void theShareMenuListsTheChannelsFirstAndLeavesOutTheExcludedPackages() throws Exception {
        // Three handlers: one the share list leaves out, one ordinary one, and one, with version
        // "8.0.0", whose own entry gives way to a channel.
        installSharer("com.android.bluetooth", "1");
        installSharer("com.example.notes", "1");
        installSharer("com.tencent.mobileqq", "8.0.0");
        SharableWebActivity activity = Robolectric.buildActivity(SharableWebActivity.class, open("https://h5.example/event", true)).setup().get();

        // A tap on the share item, as the overflow menu hands it on: the provider fills its submenu.
        MenuBuilder menu = (MenuBuilder) Shadows.shadowOf(activity).getOptionsMenu();
        MenuItem share = menu.findItem(R.id.menu_share);
        // Performing the item's action is what makes its provider fill the submenu; read before
        // this, the submenu would not hold the entries checked below.
        menu.performItemAction(share, 0);
        Menu targets = share.getSubMenu();

        // QQ's own share page gives way to the QQ-zone channel, which the order puts first;
        // Bluetooth is left out of the system's list.
        assertEquals(2, targets.size());
        assertEquals(activity.getString(R.string.share_weibo), targets.getItem(0).getTitle().toString());
        assertEquals("com.example.notes.ShareActivity", targets.getItem(1).getTitle().toString());
    }

    @Test
    public void aMessageWithoutAnAddressClosesTheScreen() {
        // Only create() runs, so the screen has already decided to finish before any start or
        // resume.
        ActivityController<SharableWebActivity> controller = Robolectric.buildActivity(SharableWebActivity.class, open("", false)).create();
        assertTrue(controller.get().isFinishing());
    }
}
