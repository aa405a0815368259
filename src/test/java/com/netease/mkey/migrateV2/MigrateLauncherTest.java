package com.netease.mkey.migrateV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Job 19: the move to the companion app; its links carry hex-encoded names and values.
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class MigrateLauncherTest {
    @Test
    public void handOverCarriesTheTokenTheAccountAndTheLastScannedGame() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.getInstance().init(app);
        new PreferenceStore(app).putString2("last_qr_login_game", "xyq");
        MigrateHelper.startMigration(null, "u1");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.netease.gl";
        info.activityInfo.name = "com.netease.gl.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.netease.gl"), info);

        MigrateLauncher.sendTokenToGame(app, "tk");

        Intent started = shadowOf(app).getNextStartedActivity();
        // action=receive, token=tk, entrance=u1, game=xyq
        assertEquals("gl://migrateV2?616374696f6e=72656365697665&746f6b656e=746b"
            + "&656e7472616e6365=7531&67616d65=787971", started.getDataString());
        assertEquals("com.netease.gl", started.getComponent().getPackageName());
    }

    @Test
    public void linkArrivingBeforeTheAgreementWaitsUntilItIsAccepted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // mkey://migrateV2?action=report&status=activated
        Uri report = Uri.parse("mkey://migrateV2?616374696f6e=7265706f7274&737461747573=616374697661746564");

        assertFalse(MigrateLauncher.handleUri(activity, Uri.parse("mkey://other?616374696f6e=7265706f7274")));
        assertNull(MigrateLauncher.pendingUri);
        assertFalse(MigrateLauncher.handleUri(activity, report));
        assertSame(report, MigrateLauncher.pendingUri);

        new PreferenceStore(activity).putBoolean2("agree_user_agreement_dialog_v3", true);
        assertTrue(MigrateLauncher.handlePendingUri(activity));
        assertNull(MigrateLauncher.pendingUri);
    }
}
