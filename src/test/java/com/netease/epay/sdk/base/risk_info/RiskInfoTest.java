/*
 * Checks the device facts gathered for the risk check. It writes two system settings and sets
 * shadow location providers, then builds the facts from the application and reads the JSON they
 * produce.
 */
package com.netease.epay.sdk.base.risk_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device facts the card payment sends with its risk check: settings as read (absent ones as
 * "-1"), the enabled location providers joined by commas, and no key for a fact not collected.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskInfoTest {

    @Test
    public void settingsProvidersAndMissingFacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Sound effects is left unset on purpose, so its value comes out as "-1".
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Network is switched off, so the expected list holds only gps and passive, in that order
        // and joined by a comma.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        JSONObject json = RiskInfo.createRiskInfo(app).toJson();

        assertEquals("1", json.getString("tactileFeedback"));
        assertEquals("0", json.getString("autoRotation"));
        assertEquals("-1", json.getString("soundEffects"));
        assertEquals("gps,passive", json.getString("locationMethods"));
        // A fact the collector leaves out produces no key at all, not an empty value.
        assertFalse(json.has("wallPaper"));
    }
}
