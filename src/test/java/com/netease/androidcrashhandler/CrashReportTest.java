package com.netease.androidcrashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.netease.mkey.R;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.storage.FileDirectories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashAfterTheStartLeavesTheAppsReportAndTheHuntersReport() throws Exception {
        // Installed apps are signed; the store's key derives from the certificate.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
        shadowOf(app.getPackageManager()).installPackage(info);
        // The user agrees; the app's init then sets up crash reporting.
        Robolectric.buildActivity(StarterActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Thread worker = new Thread(() -> { throw new IllegalStateException("worker broke"); });
        worker.start();
        worker.join();

        File[] local = new File(FileDirectories.getCrashDir()).listFiles();
        assertEquals(1, local.length);
        String report = new String(Files.readAllBytes(local[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("IllegalStateException: worker broke"));
        assertTrue(report, report.contains("System=android#"));

        File[] hunted = NTCrashHunterKit.sharedKit().getReportDir().listFiles();
        assertEquals(1, hunted.length);
        String sent = new String(Files.readAllBytes(hunted[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("branch=release/5.5.3"));
        assertTrue(sent, sent.contains("project=mkey"));
        assertTrue(sent, sent.contains("[file app.log]"));
        assertTrue(sent, sent.contains("worker broke"));
    }
}
