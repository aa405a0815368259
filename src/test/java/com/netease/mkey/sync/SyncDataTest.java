/*
 * Checks the JSON that SyncData builds for the companion app: set values come out hex-encoded
 * under hex-encoded keys, and values left empty are dropped from the payload.
 */
package com.netease.mkey.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {
    @Test
    public void payloadForTheCompanionAppIsHexEncodedWithoutUnsetValues() throws Exception {
        SyncData data = new SyncData();
        data.setAppSn("42");
        // An empty serial is the unset value that must not appear in the payload.
        data.setEkeySn("");
        data.setTimeUsed(15L);
        data.setBindingChanged(true);
        data.setGameLockEverUsed(Collections.emptyList());

        JSONObject json = new JSONObject(data.toJson());
        assertEquals("3432", json.getString("617070536e"));
        assertEquals("3135", json.getString("74696d6555736564"));
        assertEquals("31", json.getString("62696e64696e674368616e676564"));
        assertFalse(json.has("656b6579536e"));
        // Five values were set but only the three asserted keys remain, so the empty serial and
        // the empty game-lock list both leave nothing behind.
        assertEquals(3, json.length());
    }
}
