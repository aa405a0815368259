package com.netease.epay.sdk.base.nighthawk;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.util.Base64;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.util.DigestUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The SDK's monitor reports against a server on this machine: a report that cannot be signed never
 * leaves, a signed one is sent with its sign (the digest of its fields under the server's key) and
 * the server's answer reaches the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class NightHawkMonitorTest {
    @Rule
    public final EpayServer epay = new EpayServer();
    private final MockWebServer server = epay.server;
    private final List<String> told = new ArrayList<>();

    private final NightHawkMonitor.NightHawkCallback callback = new NightHawkMonitor.NightHawkCallback() {
        @Override
        public void onSuccess() {
            told.add("success");
        }

        @Override
        public void onFail() {
            told.add("fail");
        }
    };

    @After
    public void tearDown() {
        BaseData.pk = null;
        BaseData.getBus().sessionId = null;
    }

    private void await(int answers) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (told.size() < answers && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void anUnsignedReportStaysAndASignedOneIsSent() throws Exception {
        new NightHawkMonitor().report(null, callback);
        new NightHawkMonitor().report(new NightHawkParams(), callback);
        // no params; then no session (told once, and the report stops there)
        assertEquals(List.of("fail", "fail"), told);
        assertEquals(0, server.getRequestCount());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        BaseData.pk = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        epay.reply("{\"operationResp\":\"000000\"}", null);
        BaseData.getBus().sessionId = "s-1";
        told.clear();

        new NightHawkMonitor().report(new NightHawkParams(), callback);
        await(1);

        // with a session the signed report goes out
        assertEquals(List.of("success"), told);
        Uri form = Uri.parse("?" + server.takeRequest().getBody().readUtf8());
        JSONObject sent = new JSONObject(new String(Base64.decode(form.getQueryParameter("msg"), Base64.DEFAULT), StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String digest = new String(cipher.doFinal(Base64.decode(sent.getString("sign"), Base64.DEFAULT)), StandardCharsets.UTF_8);
        assertEquals(DigestUtil.getMD5("{}"), digest);
        assertEquals(1, server.getRequestCount());
    }
}
