/*
 * Tests OtpLib's refresh counter against the test application's store, with and without a refresh
 * limit. setUp fixes one server time, and every expected code is computed for it with
 * computeCodeAt, apart from the counter. Each test sets refreshLimit and then calls initFromDb so
 * that OtpLib reads the new limit.
 */
package com.netease.mkey.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.widget.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class OtpRefreshTest {
    private static final String KEY = "3132333435363738393031323334353637383930";
    private ScreensTestApp.Store store;
    // A clock offset that puts the server's time one second into a 30-second step, so a test
    // never runs across a step boundary.
    private long offset;
    private long now;

    @Before
    public void setUp() {
        store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        // Loads OtpLib and its native library first: on a busy machine that takes seconds.
        code(0);
        OtpLib.initFromDb(store);
        // Example: at wall-clock second 1000 (1000 % 30 = 10) the offset is 9, so the server
        // second is 991, one past 990. At a second divisible by 30 the offset is -1.
        offset = System.currentTimeMillis() / 1000 % 30 - 1;
        // now is taken once so that every expected code in a test uses the same step.
        now = OtpLib.secondsSince(offset);
    }

    private static String code(long seconds) {
        // %06d pads to six characters, so a code such as 77121 compares equal to the string
        // "077121".
        return String.format("%06d", OtpLib.computeCodeAt(seconds, 12345678L, CommonUtils.hexToBytes(KEY)));
    }

    @Test
    public void withoutARefreshLimitThePasswordFollowsTheClock() {
        // With a limit of 0 nothing can be refreshed. Repeated calls give the same code, and the
        // validity stays at one step of 30 seconds.
        store.refreshLimit = 0;
        OtpLib.initFromDb(store);
        assertFalse(OtpLib.canRefresh(offset));
        assertFalse(OtpLib.refresh(offset));
        assertEquals(code(now), OtpLib.generateOtp(offset, "12345678", KEY));
        assertEquals(code(now), OtpLib.generateOtp(offset, "12345678", KEY));
        assertEquals(30, OtpLib.getValidity(offset));
        assertEquals(1, OtpLib.getStepOffset(offset));
    }

    @Test
    public void refreshGoesAtMostTheLimitAheadAndARestartKeepsTheCounter() {
        store.refreshLimit = 2;
        OtpLib.initFromDb(store);
        assertEquals(code(now), OtpLib.generateOtp(offset, "12345678", KEY));
        // The counter now stands one step ahead: the shown code stays valid through the next step.
        assertEquals(60, OtpLib.getValidity(offset));
        assertEquals(1, OtpLib.getStepOffset(offset));

        assertTrue(OtpLib.canRefresh(offset));
        // With a limit, each generateOtp call here gives the next step's code and adds 30 seconds
        // to the validity: 60, then 90.
        assertEquals(code(now + 30), OtpLib.generateOtp(offset, "12345678", KEY));
        assertEquals(90, OtpLib.getValidity(offset));

        // Two steps ahead is the limit; restarting the app does not reset it.
        assertFalse(OtpLib.canRefresh(offset));
        // After initFromDb reads the same store again, the counter still stands two steps ahead.
        OtpLib.initFromDb(store);
        assertFalse(OtpLib.canRefresh(offset));
        assertFalse(OtpLib.refresh(offset));
    }
}
