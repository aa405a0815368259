package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class SharableWebActivityTest {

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
        assertEquals("https://h5.example/event", Shadows.shadowOf(page).getLastLoadedUrl());
        assertEquals("活动", activity.getTitle().toString());

        ShadowActivity shadow = Shadows.shadowOf(activity);
        Menu menu = shadow.getOptionsMenu();
        // A message that may be shared shows the share item.
        assertTrue(menu.findItem(R.id.menu_share).isVisible());
        shadow.clickMenuItem(R.id.menu_browser);
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h5.example/event", browser.getDataString());
    }

    @Test
    public void aMessageWithoutAnAddressClosesTheScreen() {
        ActivityController<SharableWebActivity> controller = Robolectric.buildActivity(SharableWebActivity.class, open("", false)).create();
        assertTrue(controller.get().isFinishing());
    }
}
