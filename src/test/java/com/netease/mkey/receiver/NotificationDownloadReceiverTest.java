/*
 * Sends the tap intent for a finished APK download to NotificationDownloadReceiver twice, before
 * and after the package manager shadow allows install requests, and reads the activity each run
 * starts. A fake installer is registered so that the receiver's view intent for the file-provider
 * content URI resolves. The APK file is created in the app's files directory so that the path
 * extra points at a real file.
 */
package com.netease.mkey.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

// Tapping the finished download's notification hands the APK to the installer.
@RunWith(RobolectricTestRunner.class)
public class NotificationDownloadReceiverTest {
    @Test
    public void finishedApkGoesToTheInstallerOnceInstallsMayBeRequested() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This ResolveInfo matches only the exact ACTION_VIEW intent with this content URI and the
        // APK MIME type; the data string asserted at the end pins the same URI.
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "InstallStart";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(
            Uri.parse("content://com.netease.mkey.fileprovider/files/game.apk"), "application/vnd.android.package-archive"), installer);
        File apk = new File(app.getFilesDir(), "game.apk");
        // The file has to exist on disk, and createNewFile leaves it empty, which is enough for
        // the receiver to be handed the path.
        apk.createNewFile();
        // The "type" extra picks the download branch, and the URL and path extras describe the
        // finished file.
        Intent tap = new Intent().putExtra("type", "apkDownload")
            .putExtra("apkDownloadUrl", "http://127.0.0.1/game.apk").putExtra("apkDownloadFilePath", apk.getPath());

        // without the right to ask for installs, the app's settings open instead
        new NotificationDownloadReceiver().onReceive(app, tap);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Once install requests are allowed, the same tap must open the installer. The settings
        // intent from the first run was already taken off the queue, so the next started activity
        // belongs to this run.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        new NotificationDownloadReceiver().onReceive(app, tap);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.netease.mkey.fileprovider/files/game.apk", install.getDataString());
    }
}
