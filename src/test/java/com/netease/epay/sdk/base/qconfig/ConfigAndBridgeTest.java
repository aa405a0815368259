/*
 * Drives the SDK's config query against a local mock server, and its JS prompt bridge, under
 * Robolectric. configServer queues one signed answer and points the SDK at it; startSync starts a
 * sync whose callback flips a flag. The tests poll that flag while idling the main looper, so
 * queued work there gets to run. The config tests set up the database through DbHelper.init and
 * preInit before querying. Afterwards they clear the URL property and stop the server, so later
 * code does not reach a dead address.
 */
package com.netease.epay.sdk.base.qconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Base64;
import android.webkit.WebView;

import com.netease.epay.sdk.ResponseParser;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.db.Database;
import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.handle.GetDeviceInfoHandler;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.datac.config.DataCollectConfig;
import com.netease.epay.sdk.db.EpaySdkDb;
import com.netease.epay.sdk.model.BizType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The SDK's remote config (defaults, then what the server sends, kept in its database) and the JS
 * bridge of its web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndBridgeTest {

    /** A config server at the SDK's address that answers one sync with these configs, signed. */
    private static MockWebServer configServer(org.json.JSONArray configInfos) throws Exception {
        MockWebServer server = new MockWebServer();
        // The answer body holds operationResp and the configInfos array, Base64-encoded without
        // line breaks into msg; sign is computed over msg through DigestUtil.
        String json = new JSONObject().put("operationResp", "000000").put("configInfos", configInfos).toString();
        String msg = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        server.enqueue(new MockResponse().setBody(new JSONObject().put("msg", msg)
                .put("sign", DigestUtil.getMd5WithSecret(msg, DigestUtil.getFlexibleSecret(""))).toString()));
        server.start();
        // Sends the SDK's requests to this server until the test clears the property.
        System.setProperty("epaysdk.url", server.url("/").toString());
        return server;
    }

    /** Starts a sync; the flag turns true once the caller is told. */
    private static boolean[] startSync(Application app) {
        CoreData.biz = BizType.BIZ_Epay;
        HttpClient.setParseCallback(new ResponseParser());
        // A one-element array lets the anonymous callback set a value that the caller reads back.
        final boolean[] synced = {false};
        ConfigQuery.getInstance().sync(app, new JSONObject(), new ISyncCallBack() {
            @Override
            public void success(SdkDmConfigs sdkDmConfigs) {
                synced[0] = true;
            }
        });
        return synced;
    }

    @Test
    public void serverConfigReplacesTheDefaultAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DbHelper.init(app, Collections.<Database>singletonList(new EpaySdkDb()));
        ConfigQuery.getInstance().preInit();
        // Before any sync, queryCfg returns the defaults: loghub enabled and a batch size of 6.
        DataCollectConfig defaults = (DataCollectConfig) ConfigQuery.getInstance().queryCfg("NEP_Loghub_Config", new DataCollectConfig());
        assertTrue(defaults.loghubEnable);
        assertEquals(6, defaults.batchSize);

        // The value is keyed by AOS; after the sync, the same config key yields loghubEnable false
        // and batchSize 20.
        String value = "{\"AOS\":{\"loghubEnable\":false,\"batchSize\":20}}";
        MockWebServer server = configServer(new org.json.JSONArray()
                .put(new JSONObject().put("configKey", "NEP_Loghub_Config").put("configValue", value).put("configValueHash", "h2")));
        try {
            boolean[] synced = startSync(app);
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to 10 seconds, running queued main-looper work every 20 ms.
            while (!synced[0] && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(synced[0]);
            // The request body is form-encoded, so prefixing ? lets Uri parse it as a query. Its
            // msg parameter decodes from Base64 into the JSON that must list configQuery entries.
            JSONObject sent = new JSONObject(new String(Base64.decode(android.net.Uri.parse("?" + server.takeRequest().getBody().readUtf8())
                    .getQueryParameter("msg"), Base64.DEFAULT), StandardCharsets.UTF_8));
            assertTrue(sent.getJSONArray("configQuery").length() > 0);
        } finally {
            System.clearProperty("epaysdk.url");
            server.shutdown();
        }

        DataCollectConfig synced = (DataCollectConfig) ConfigQuery.getInstance().queryCfg("NEP_Loghub_Config", new DataCollectConfig());
        assertFalse(synced.loghubEnable);
        assertEquals(20, synced.batchSize);
        // the new value is saved for the next start
        long end = System.currentTimeMillis() + 5000;
        ConfigObj saved = new ConfigObj("NEP_Loghub_Config", null, null);
        // Saving can finish after the callback, so this waits up to 5 seconds for the stored row's
        // val. It then checks that the row holds the raw value and the hash h2.
        while (System.currentTimeMillis() < end && ((ConfigObj) saved.query()).val == null) {
            Thread.sleep(20);
        }
        assertEquals(value, ((ConfigObj) saved.query()).val);
        assertEquals("h2", ((ConfigObj) saved.query()).hash);
    }

    @Test
    public void aSyncWithNothingChangedStillCallsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DbHelper.init(app, Collections.<Database>singletonList(new EpaySdkDb()));
        ConfigQuery.getInstance().preInit();

        MockWebServer server = configServer(new org.json.JSONArray());
        try {
            boolean[] synced = startSync(app);
            // Waits up to 10 seconds for the request to reach the server, then polls the callback
            // for 3 more.
            server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
            long end = System.currentTimeMillis() + 3000;
            while (!synced[0] && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue("the caller was not told", synced[0]);
        } finally {
            System.clearProperty("epaysdk.url");
            server.shutdown();
        }
    }

    @Test
    public void theBridgeRunsARegisteredCommandAndRefusesAnUnknownOne() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        Hybrid.addHandlerType("getDeviceInfo", GetDeviceInfoHandler.class);
        Hybrid hybrid = new Hybrid();

        // A JSON prompt naming a registered command is consumed (true) and answered through
        // executeCallbacks with its callbackId.
        assertTrue(hybrid.handlePrompt(webView, "{\"command\":\"getDeviceInfo\",\"callbackId\":\"cb1\",\"data\":{}}", "", null));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:window.EPNB.executeCallbacks('cb1',"));
        // The answer JSON lies between the first comma, just after 'cb1', and the closing
        // parenthesis, which length() - 1 drops.
        JSONObject answer = new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 1));
        assertEquals("0", answer.getString("retCode"));
        assertEquals("7.13.5", answer.getJSONObject("result").getString("sdkVersion"));

        // An unknown command is still consumed but is answered with retCode 7; text that is not a
        // call returns false.
        assertTrue(hybrid.handlePrompt(webView, "{\"command\":\"noSuchCommand\",\"callbackId\":\"cb2\"}", "", null));
        js = shadowOf(webView).getLastEvaluatedJavascript();
        assertEquals("7", new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 1)).getString("retCode"));
        assertFalse(hybrid.handlePrompt(webView, "not a call", "", null));
    }
}
