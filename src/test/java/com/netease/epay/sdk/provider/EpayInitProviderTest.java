/*
 * Tests the SDK's saved launch state across simulated process restarts, with a MockWebServer
 * standing in for the backend through the "epaysdk.url" system property. launch() runs a full pay
 * call from a fresh activity. newProcess() clears the static BaseData fields and creates
 * EpayInitProvider again, so anything those fields hold afterwards came from stored data.
 * appVersion() changes the version name Robolectric reports, which lets a test move between
 * versions. The marker is read straight from SharedPreferences.
 */
package com.netease.epay.sdk.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

/**
 * What the SDK keeps from launch to launch: the first launch of an app version leaves a marker (and
 * describes the device); a new process of the same version keeps it, an upgraded app drops it, so the
 * next launch describes the device again. The device's SDK id stays the same across processes.
 */
@RunWith(RobolectricTestRunner.class)
public class EpayInitProviderTest {
    /**
     * SharedPreferences key of the marker; the tests expect its value to begin with the version
     * name followed by ":android7.13.5:".
     */
    private static final String MARKER = "epaysdk_privacy_permissions";
    private MockWebServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set before any launch so the SDK's requests reach the local server; tearDown clears it
        // so the next test gets its own server's URL.
        System.setProperty("epaysdk.url", server.url("/api/").toString());
        // each test starts as a fresh process would
        BaseData.privacyPermissions = null;
        BaseData.uuid_HABO = null;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("epaysdk.url");
        server.shutdown();
    }

    private void appVersion(String name) {
        // Edits the package info Robolectric's package manager returns, so it must be called
        // before the launch or newProcess that should see the new version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = name;
    }

    private void launch() {
        // Zeroed before each pay, so a second launch in one test starts from the same value as the
        // first.
        CoreData.lastActionTime = 0;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.initUser(UserCredentials.initWithToken("ticket", "user@163.com", "a1b2"));
        // The platform time is the current time plus 60000 ms, one minute ahead.
        EpayHelper.initPlatform("sign", String.valueOf(System.currentTimeMillis() + 60000), "platform-1");
        EpayHelper.initSession("platform-1", String.valueOf(System.currentTimeMillis()));
        // The result is ignored: the tests check only the state a launch leaves behind.
        new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
            }
        }).pay(host, "order-1");
    }

    private void newProcess() {
        BaseData.privacyPermissions = null;
        BaseData.uuid_HABO = null;
        // Creating the provider is the only restore step, so the assertions after newProcess test
        // what it reads back.
        Robolectric.buildContentProvider(EpayInitProvider.class).create();
    }

    @Test
    public void theFirstLaunchMarkerLastsUntilTheAppIsUpgraded() {
        appVersion("5.0");
        launch();
        // The "" default makes a missing marker fail startsWith instead of throwing on null.
        String marker = SharedPreferencesUtil.readString(context, MARKER, "");
        assertTrue(marker, marker.startsWith("5.0:android7.13.5:"));

        newProcess();
        // Same version: the provider restores exactly the stored marker.
        assertEquals(marker, BaseData.privacyPermissions);

        appVersion("5.1");
        newProcess();
        // After the upgrade to 5.1 the field stays null, and reading with default "x" still gives
        // "", so the stored marker was emptied.
        assertNull(BaseData.privacyPermissions);
        assertEquals("", SharedPreferencesUtil.readString(context, MARKER, "x"));

        // The launch after the upgrade writes a fresh marker with the 5.1 prefix.
        launch();
        assertTrue(SharedPreferencesUtil.readString(context, MARKER, "").startsWith("5.1:android7.13.5:"));
    }

    @Test
    public void theDevicesSdkIdOutlivesTheProcess() {
        launch();
        // newProcess nulls this field, so an equal id after the second launch cannot be a value
        // left in memory.
        String id = BaseData.uuid_HABO;
        newProcess();
        launch();
        assertEquals(id, BaseData.uuid_HABO);
    }
}
