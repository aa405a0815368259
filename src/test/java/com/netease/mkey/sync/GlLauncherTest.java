package com.netease.mkey.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The token goes to the companion app through its launch intent.
@RunWith(RobolectricTestRunner.class)
public class GlLauncherTest {
    @Test
    public void tokenReachesTheCompanionAppOnlyWhenItIsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // No activity resolves for the companion package yet, so nothing is started.
        GlLauncher.syncTokenToGl(app, "t1");
        assertNull(shadowOf(app).getNextStartedActivity());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.netease.gl";
        info.activityInfo.name = "com.netease.gl.MainActivity";
        // This ResolveInfo matches only a MAIN/LAUNCHER intent limited to the package, which is
        // the query syncTokenToGl has to make to find the app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.netease.gl"), info);

        GlLauncher.syncTokenToGl(app, "t1");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.netease.gl", started.getComponent().getPackageName());
        // The token reaches the companion app only inside this data URI, which is asserted
        // exactly.
        assertEquals("gl://coexistSync?746f6b656e=7431", started.getDataString());
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from an application context,
        // not from an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
    }
}
