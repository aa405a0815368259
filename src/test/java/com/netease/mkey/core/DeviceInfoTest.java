/*
 * Checks that when telephony reports a device id of all zeros, DeviceInfo builds its key from the
 * subscriber id instead. The test grants the phone-state permission, sets both ids on the shadow
 * TelephonyManager, calls DeviceInfo.init and compares getKey with a fixed hash.
 */
package com.netease.mkey.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.mkey.activity.ScreensTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class DeviceInfoTest {

    @Test
    public void aDeviceIdOfZerosCountsAsAbsentSoTheKeyComesFromTheSubscriber() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so DeviceInfo may read the phone's ids.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("000000000000000");
        shadowOf(phone).setSubscriberId("460001234567890");

        // The shadow values are set before init, so they are in place when it runs.
        DeviceInfo.init(app);
        // The MD5 hex of "http://otp.example/:null:460001234567890".
        assertEquals("c7904002d2744a74c6512194df0d15df", DeviceInfo.getKey());
    }
}
