/*
 * Checks that the latest-message screen, with no unread message stored, finishes during setup
 * instead of showing one.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class MsgViewerLatestActivityTest {
    @Test
    public void withNoUnreadMessageTheLatestMessageScreenClosesAtOnce() {
        MsgViewerLatestActivity screen = Robolectric.buildActivity(MsgViewerLatestActivity.class).setup().get();
        assertTrue(screen.isFinishing());
    }
}
