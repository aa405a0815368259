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
import android.os.SystemClock;

import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.ui.LockPatternActivity;
import com.netease.mkey.util.PreferenceStore;

import group.pals.android.lib.ui.lockpattern.LockPatternHackActivity;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView.Cell;
import group.pals.android.lib.ui.lockpattern.widget.a;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// The move to the companion app; its links carry hex-encoded names and values.
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class MigrateLauncherTest {
    @After
    public void clearServer() {
        // Clearing the server root after each test keeps the local server address from reaching
        // later tests.
        System.clearProperty("mkey.server.root");
    }

    @Test
    public void handOverCarriesTheTokenTheAccountAndTheLastScannedGame() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.getInstance().init(app);
        // The game parameter of the link is read from this preference key.
        new PreferenceStore(app).putString2("last_qr_login_game", "xyq");
        // startMigration sets the entrance, u1, that the link later carries.
        MigrateHelper.startMigration(null, "u1");
        // A resolve entry for the companion's MAIN/LAUNCHER intent makes the package look
        // installed, so the launcher has an activity to start.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.netease.gl";
        info.activityInfo.name = "com.netease.gl.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.netease.gl"), info);

        MigrateLauncher.sendTokenToGame(app, "tk");

        // The start is read from the application's shadow because only the application context was
        // passed in.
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

        // A link whose host is not migrateV2 is neither handled nor kept.
        assertFalse(MigrateLauncher.handleUri(activity, Uri.parse("mkey://other?616374696f6e=7265706f7274")));
        assertNull(MigrateLauncher.pendingUri);
        // Before the agreement, a migrateV2 link is not handled now but kept as pendingUri, the
        // very same object.
        assertFalse(MigrateLauncher.handleUri(activity, report));
        assertSame(report, MigrateLauncher.pendingUri);

        // With the agreement preference set, handlePendingUri runs the kept link, returns true and
        // clears pendingUri.
        new PreferenceStore(activity).putBoolean2("agree_user_agreement_dialog_v3", true);
        assertTrue(MigrateLauncher.handlePendingUri(activity));
        assertNull(MigrateLauncher.pendingUri);
    }

    @Test
    public void theMoveCarriesTheLaunchPatternSetInTheAppAndNoneWhenNoneIsSet() throws Exception {
        // The server is this machine: it keeps each upload and hangs up without an answer (the client
        // then posts once more).
        List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getBody().readUtf8());
                // Every request is answered by a disconnect, so the client never gets a response
                // body.
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        // Port 0 on the loopback address gives a free local port, and the server root is set to
        // that URL ending in a slash.
        server.start(InetAddress.getLoopbackAddress(), 0);
        System.setProperty("mkey.server.root", server.url("/").toString());
        // The test application's store is cast to its test type so the account id, secret and salt
        // used by the upload can be set directly.
        ScreensTestApp.Store store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        store.saveAccountId("A-1");
        store.secret = "12345678";
        store.salt = "seed";
        StarterActivity.setUnlocked(true);

        // With no pattern set, the data has no gesturePattern and both lock flags are false.
        JSONObject none = uploadedData(requests);
        assertFalse(none.has("gesturePattern"));
        assertFalse(none.getBoolean("gestureEnabled"));
        assertFalse(none.getBoolean("appLockState"));

        // The launch pattern is set in its settings, as the pattern screen hands it back.
        LockPatternActivity settings = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        SystemClock.sleep(1000); // the buttons take no tap in the first second of the device's clock
        // Tapping create starts the pattern screen. Its result is then fed back as RESULT_OK with
        // the pattern as a char array under EXTRA_PATTERN.
        settings.findViewById(R.id.create).performClick();
        String pattern = a.b(Arrays.asList(new Cell(0, 0), new Cell(0, 1), new Cell(0, 2), new Cell(1, 2)));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
            new Intent().putExtra(LockPatternHackActivity.EXTRA_PATTERN, pattern.toCharArray()));

        JSONObject set = uploadedData(requests);
        assertEquals(pattern, set.getString("gesturePattern"));
        assertTrue(set.getBoolean("gestureEnabled"));
        assertTrue(set.getBoolean("appLockState"));
        // What the app never sets stays unset.
        assertFalse(set.has("lockPassword"));
        assertFalse(set.has("unlockType"));
        server.shutdown();
    }

    /** The migrate data (the "data" field) of the upload's last post. */
    private static JSONObject uploadedData(List<String> requests) throws Exception {
        // blockingFirst waits for the upload, so the server has recorded the posts before the last
        // one is read.
        MigrateHelper.uploadMigrateData(RuntimeEnvironment.getApplication(), "start").blockingFirst();
        // The last body is taken because the client may post more than once for one upload.
        String sent = requests.get(requests.size() - 1);
        // The form body is cut between data= and &start_message=, so this relies on start_message
        // coming right after data. The cut value is then URL-decoded.
        String data = sent.substring(sent.indexOf("data=") + 5, sent.indexOf("&start_message="));
        return new JSONObject(URLDecoder.decode(data, "UTF-8"));
    }
}
