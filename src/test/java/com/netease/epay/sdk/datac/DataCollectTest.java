/*
 * Checks the SDK's analytics uploads against a local MockWebServer acting as the collector. init()
 * configures DATrackUtil with the server's /loghub URL, and body() recovers the JSON each upload
 * carried by undoing an optional gzip and then Base64. Batched mode is expected to send its points
 * as one JSON array in push order; unbatched mode sends each point at once as one JSON object; and
 * disabled collection sends nothing at all.
 */
package com.netease.epay.sdk.datac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.GzipSource;
import okio.Okio;

/**
 * The SDK's analytics as its register screen sets them up, against a collector on this machine:
 * batched points go out together, unbatched ones one by one (gzipped), none when collection is off.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Two empty replies are queued, enough for the uploads the tests expect while collection
        // is on.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * DataCollectInit takes its arguments by position: the enabled flag, the endpoint, the key,
     * the batched flag, 2 and the point wrapper class. One test calls init again to switch
     * collection off.
     */
    private void init(boolean enabled, boolean batched) {
        DATrackUtil.init(RuntimeEnvironment.getApplication(),
                new DataCollectInit(enabled, server.url("/loghub").toString(), "key", batched, 2, SdkDataPointWrapper.class));
    }

    private static String body(RecordedRequest request) throws Exception {
        // The Content-Encoding header decides whether the body is inflated first; either way the
        // remaining text is Base64 that decodes to UTF-8 JSON.
        String text = "gzip".equals(request.getHeader("Content-Encoding"))
                ? Okio.buffer(new GzipSource(request.getBody())).readUtf8() : request.getBody().readUtf8();
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void batchedPointsGoOutTogetherAndAPushTakesOnlyItsOwnItems() throws Exception {
        init(true, true);
        DataCollect page = new DataCollect("addCard", "cardInfo");
        // append adds bankid to the page's pending attributes and push sends the enter event with
        // it. The next push carries no bankid, which shows that appended attributes go only with
        // the push that follows them.
        page.append("bankid", "icbc").push("enter");
        page.push("backButtonClicked");

        // Both pushes arrive in one request, and the first pushed point sits at index 0.
        JSONArray points = new JSONArray(body(server.takeRequest(5, TimeUnit.SECONDS)));
        assertEquals(2, points.length());
        JSONObject first = points.getJSONObject(0);
        assertEquals("enter", first.getString("eventId"));
        assertEquals("addCard", first.getString("category"));
        assertEquals("icbc", first.getJSONObject("attributes").getString("bankid"));
        // sdkVersion is added to each point's attributes by the library; the test never sets it.
        assertEquals("android7.13.5", first.getJSONObject("attributes").getString("sdkVersion"));
        JSONObject second = points.getJSONObject(1);
        assertEquals("backButtonClicked", second.getString("eventId"));
        assertFalse(second.getJSONObject("attributes").has("bankid"));
    }

    @Test
    public void unbatchedPointsGoOutAtOnceAndNoneWhenCollectionIsOff() throws Exception {
        init(true, false);
        // The last argument fills both errordesc and resultdesc, as the asserts below show.
        DATrackUtil.trackOperationEvent("threeFactorResult", "threeFactor", "threeFactorCertificate", "fail", "refused");

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("application/json", request.getHeader("X-Content-Type"));
        JSONObject point = new JSONObject(body(request));
        assertEquals("threeFactorResult", point.getString("eventId"));
        JSONObject attributes = point.getJSONObject("attributes");
        assertEquals("fail", attributes.getString("result"));
        assertEquals("refused", attributes.getString("errordesc"));
        assertEquals("refused", attributes.getString("resultdesc"));

        // Re-initialising with collection off; the 500 ms poll returning null shows that
        // trackEvent sent nothing.
        init(false, false);
        DATrackUtil.trackEvent("enter", "threeFactor", "threeFactorCertificate", null);
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }
}
