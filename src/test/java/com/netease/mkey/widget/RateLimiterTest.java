/*
 * Checks the static rate limiter on the shadowed system clock: each registered key allows at most
 * maxCalls within a period counted back from now, so every call leaves the window on its own time.
 * Registrations persist across calls to the static methods, so each test uses its own keys.
 */
package com.netease.mkey.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateLimiterTest {

    @Test
    public void refusesPastMaxCallsUntilThePeriodMovesOn() {
        RateLimiter.register(new RateLimiter.RateLimitConfig("send_sms", 2, 60000));
        assertTrue(RateLimiter.tryAcquire("send_sms"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        assertTrue(RateLimiter.tryAcquire("send_sms"));
        assertFalse(RateLimiter.tryAcquire("send_sms"));
        // The first call drops out of the window 60 s after it was made.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        assertTrue(RateLimiter.tryAcquire("send_sms"));
        assertFalse(RateLimiter.tryAcquire("send_sms"));
    }

    @Test
    public void unregisteredKeysAndReRegistrationKeepTheFirstRule() {
        assertTrue(RateLimiter.tryAcquire("never_registered"));
        RateLimiter.register(new RateLimiter.RateLimitConfig("verify", 1, 1000));
        RateLimiter.register(new RateLimiter.RateLimitConfig("verify", 5, 1000));
        assertTrue(RateLimiter.tryAcquire("verify"));
        assertFalse(RateLimiter.tryAcquire("verify"));
    }
}
