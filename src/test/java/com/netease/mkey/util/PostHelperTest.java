/*
 * Drives a POST that cannot connect through postSafely and reads what the static error collector
 * receives. On failure the call yields null, and the collector gets a JSON report of the URL, the
 * type, the body, each header under a header- prefix, and the error text. The collector is static,
 * so the test sets it back to null at the end.
 */
package com.netease.mkey.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostHelperTest {

    @Test
    public void aFailedPostGivesNullAndReportsTheRequest() throws Exception {
        final List<String> reports = new ArrayList<>();
        PostHelper.setErrorCollector(reports::add);
        HashMap<String, String> header = new HashMap<>();
        header.put("X-Id", "42");

        // Port 1 on this machine: nothing listens there.
        assertNull(PostHelper.postSafely("http://127.0.0.1:1/collect", "a=1", header));
        JSONObject report = new JSONObject(reports.get(0));
        assertEquals("http://127.0.0.1:1/collect", report.getString("url"));
        assertEquals("post", report.getString("type"));
        assertEquals("a=1", report.getString("content"));
        assertEquals("42", report.getString("header-X-Id"));
        assertTrue(report.getString("error").contains("Connect"));

        // Without headers the report itself fails, and the generic message is sent instead.
        assertNull(PostHelper.postSafely("http://127.0.0.1:1/collect", "a=1", null));
        // The list is never cleared, so this second message lands at index 1, after the first
        // report.
        assertEquals("collect post url info fail!", reports.get(1));
        PostHelper.setErrorCollector(null);
    }
}
