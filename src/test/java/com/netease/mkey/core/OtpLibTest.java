/*
 * Checks OtpLib.computeCodeAt against fixed expected codes: one key gives a code that changes with
 * the time and with the serial number.
 */
package com.netease.mkey.core;

import static org.junit.Assert.assertEquals;

import com.netease.mkey.widget.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtpLibTest {
    private static final byte[] KEY = CommonUtils.hexToBytes("3132333435363738393031323334353637383930");

    @Test
    public void passwordFromKnownSecretAndTime() {
        // Through the native stand-in: six digits per 30-second step, per serial number.
        assertEquals(121613, OtpLib.computeCodeAt(59, 12345678L, KEY));
        assertEquals(223932, OtpLib.computeCodeAt(1111111109, 12345678L, KEY));
        // 1111111110 is exactly 37037037 × 30, so this time and the one above fall in different
        // 30-second steps. The expected 77121 has no leading zero because these asserts compare
        // ints; the other tests format codes with %06d.
        assertEquals(77121, OtpLib.computeCodeAt(1111111110, 12345678L, KEY));
        assertEquals(919549, OtpLib.computeCodeAt(1111111109, 87654321L, KEY));
    }
}
