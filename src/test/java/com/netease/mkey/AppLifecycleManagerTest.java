/*
 * Checks the AppLifecycleManager singleton after init hooks it into the application. Two
 * activities are driven through Robolectric's lifecycle while isInForeground and
 * getCurrentActivity are read at each step. getInstance returns shared state, so the counts carry
 * over from anything else that used it in the same process.
 */
package com.netease.mkey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.netease.mkey.activity.ScreensTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// The start: the app is in the foreground while any of its activities is started.
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class AppLifecycleManagerTest {
    @Test
    public void appGoesToTheBackgroundWhenItsLastActivityStops() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager manager = AppLifecycleManager.getInstance();
        manager.init(app);

        // setup() runs create, start and resume, so this one activity already counts as started.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(manager.isInForeground());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The most recently resumed activity becomes the current one.
        assertSame(second.get(), manager.getCurrentActivity());

        // Stopping the first activity leaves the second one started, so only stopping the last one
        // flips the app to the background.
        first.pause().stop();
        assertTrue(manager.isInForeground());
        second.pause().stop();
        assertFalse(manager.isInForeground());

        // destroying an older activity leaves the current one in place
        first.destroy();
        assertSame(second.get(), manager.getCurrentActivity());
    }
}
