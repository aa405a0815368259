/*
 * Runs the rsa route in two modes, chosen by the static BaseData.certificateProvider. In the
 * signing mode, a dispatcher plays the server's two install steps and issues a real certificate
 * for the request the SDK sends. The test then checks that the returned PKCS#7 signature verifies
 * against that certificate. In the page mode, ManageRSAActivity is started and asks
 * get_core_factor first. The route only reports when that page is destroyed. Static state (the
 * kept certificate, the provider and the activity stack) is set per test and cleared in tearDown,
 * so the order of tests does not matter.
 */
package com.netease.epay.sdk.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rsa.epay_certificate.BouncyCastleHelper;
import com.netease.epay.sdk.rsa.ui.ManageRSAActivity;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.EpayBCProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The payment certificate behind the route "rsa", as the web container's certificate bridge and the
 * pay flow call it: signing with install on the NetEase certificate (key pair, request, the issued
 * certificate kept, the data signed), and the CFCA management page, which asks its server first.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageRSAControllerTest {
    /**
     * A new rule for each test supplies the mock server, the router callback and the result it
     * records; a null result means the caller has not been told.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The host is registered with FrameworkActivityManager for the length of the test and
        // removed in tearDown, so no test leaves its host on that shared stack.
        FrameworkActivityManager.getInstance().pushActivity(host);
    }

    @After
    public void tearDown() {
        // The certificate kept by the signing test and the provider choice are both static, and
        // would carry over into the next test without this reset.
        BouncyCastleHelper.deleteCertificate();
        FrameworkActivityManager.getInstance().removeActivity(host);
        BaseData.certificateProvider = null;
    }

    private void route(JSONObject params) throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        params.put("customDataBus", bus);
        // Every route carries a data bus with session s-1, the session that reply() signs for.
        ControllerRouter.route("rsa", host, params, epay.callback);
    }

    /**
     * The route reports asynchronously, so this loop idles the main looper for 100 ms and sleeps
     * 20 ms, repeating until a result appears or 15 s pass; the final assert fails the test on a
     * timeout.
     */
    private void awaitResult() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (epay.result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull("the caller was not told", epay.result);
    }

    /**
     * This is the body the dispatcher returns, signed for session s-1 in the same way the queued
     * replies are.
     */
    private static MockResponse reply(String json) {
        return new MockResponse().setBody(EpayServer.signedReply(json, "s-1"));
    }

    private static JSONObject sent(RecordedRequest request) throws Exception {
        // The request body is form-encoded; prefixing "?" lets Uri parse it as a query, and its
        // msg parameter is Base64 of the UTF-8 JSON the SDK sent.
        String msg = Uri.parse("?" + request.getBody().readUtf8()).getQueryParameter("msg");
        return new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    /** The server's CA: issues a certificate for the request's key. */
    private static String issue(String csrPem, KeyPair ca) throws Exception {
        // The certificate gets the request's own subject and public key, is valid from one minute
        // ago for one hour, and is signed with the CA's private key using the helper's ALGORITHM.
        PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(csrPem)).readObject();
        X500Name issuer = new X500Name("CN=epay-ca");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.TEN,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), csr.getSubject(),
                new org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest(csr).setProvider(new EpayBCProvider()).getPublicKey());
        X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder(BouncyCastleHelper.ALGORITHM)
                .setProvider(new EpayBCProvider()).build(ca.getPrivate()));
        return Base64.encodeToString(holder.getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void signingWithInstallGetsTheNeteaseCertificateAndSignsWithIt() throws Exception {
        BaseData.certificateProvider = "NETEASE";
        final KeyPair ca = BouncyCastleHelper.generateKeyPair();
        final String[] random = new String[2];
        // A dispatcher answers by path instead of from a fixed queue, and it records the random
        // value sent with each of the two install steps.
        epay.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    if (path.endsWith("/certificate_pre_apply.htm")) {
                        // pre_apply answers with the sign to be echoed back and with certDn, which
                        // becomes the subject of the certificate request.
                        random[0] = sent(request).getString("random");
                        return reply("{\"operationResp\":\"000000\",\"sign\":\"srv-sign\",\"certDn\":\"CN=user-1\"}");
                    } else if (path.endsWith("/certificate_issued.htm")) {
                        JSONObject body = sent(request);
                        random[1] = body.getString("random");
                        // A failed assertEquals throws AssertionError, which is not an Exception,
                        // so the catch below does not turn it into a 500.
                        assertEquals("srv-sign", body.getString("sign"));
                        // The certificate is issued from the csr the SDK sent, so it holds the key
                        // pair that the SDK generated.
                        return reply("{\"operationResp\":\"000000\",\"x509Certificate\":\"" + issue(body.getString("csr"), ca) + "\"}");
                    }
                    // Any other path gets a bare success reply.
                    return reply("{\"operationResp\":\"000000\"}");
                } catch (Exception e) {
                    // A request that cannot be parsed or issued is answered with a 500 instead of
                    // throwing out of the dispatcher.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        JSONObject params = new JSONObject();
        params.put("businessType", 3);
        // This is the data to sign, and the result returns its Base64 signature under the same
        // key, pay_rca_sign_data.
        params.put("pay_rca_sign_data", "order-1|100.00");
        route(params);
        awaitResult();

        assertTrue(epay.result.msg, epay.result.isSuccess);
        // Besides the signature, a successful run leaves the issued certificate installed, which
        // tearDown deletes.
        assertTrue(BouncyCastleHelper.hasCertificateInstalled());
        // one token for both steps of the install
        assertNotNull(random[0]);
        assertEquals(random[0], random[1]);
        byte[] data = "order-1|100.00".getBytes();
        // The signature is detached: the original bytes are supplied again here, and the signer's
        // certificate is found inside the signed data by its SID.
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data),
                Base64.decode(epay.result.otherParams.getString("pay_rca_sign_data"), Base64.NO_WRAP));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
        // The signing certificate's subject equals the certDn from pre_apply, which ties the
        // signature to the certificate issued during this run.
        assertEquals("CN=user-1", cert.getSubject().toString());
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new EpayBCProvider()).build(cert)));
        assertNull(ControllerRouter.getController("rsa"));
    }

    @Test
    public void signingWithoutSignDataEndsWithAnError() throws Exception {
        JSONObject params = new JSONObject();
        // The call has only a businessType and no pay_rca_sign_data, and it must end with a failed
        // result coded FC1403.
        params.put("businessType", 1);
        route(params);
        awaitResult();

        assertFalse(epay.result.isSuccess);
        assertEquals("FC1403", epay.result.code);
    }

    @Test
    public void theCfcaManagePageAsksItsServerAndShowsTheFailure() throws Exception {
        BaseData.certificateProvider = "CFCA";
        // The single 500 is queued for the page's get_core_factor request.
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        route(new JSONObject());
        // With this provider the route opens the management page from the host instead of signing.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ManageRSAActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ManageRSAActivity> page = Robolectric.buildActivity(ManageRSAActivity.class, intent).setup();
        assertEquals("/api/get_core_factor.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        TextView status = page.get().findViewById(R.id.tv_rsa_status);
        long end = System.currentTimeMillis() + 10000;
        // The status view stays empty until the failure is shown, so the loop idles until it has
        // text or 10 s pass; the text must end with the HTTP status, 500.
        while (status.getText().length() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(status.getText().toString(), status.getText().toString().endsWith("500"));
        // The page reports nothing to the caller while it is open.
        assertNull(epay.result);

        // Destroying the page ends the route with a success result, even though its request
        // failed, and removes the rsa controller.
        page.pause().stop().destroy();
        assertTrue(epay.result.isSuccess);
        assertNull(ControllerRouter.getController("rsa"));
    }
}
