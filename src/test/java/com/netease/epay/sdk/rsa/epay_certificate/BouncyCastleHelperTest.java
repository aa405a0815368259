/*
 * Exercises the static BouncyCastleHelper directly, with no server involved. A generated key pair
 * yields a PEM certificate request signed by that same key. saveCertificate keeps a certificate
 * only when its public key matches the pair, whoever issued it, and signData produces a detached
 * PKCS#7 signature from whatever was kept. The kept certificate is static state, so tearDown
 * deletes it; an activity is registered because saveCertificate takes one.
 */
package com.netease.epay.sdk.rsa.epay_certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;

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
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Date;

/**
 * The payment certificate's keys with BouncyCastle (SM2 keys, SM3withSM2 signatures): a key pair
 * and its certificate request, the issued certificate kept only for its own key, and data signed
 * (PKCS#7) with what was kept.
 */
@RunWith(RobolectricTestRunner.class)
public class BouncyCastleHelperTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The activity is pushed to FrameworkActivityManager for the length of the test and
        // removed in tearDown, so it never stays on that shared stack.
        FrameworkActivityManager.getInstance().pushActivity(activity);
    }

    @After
    public void tearDown() {
        // The kept certificate would otherwise carry into the next test and break the null
        // expected from signData at the start of the signing test.
        BouncyCastleHelper.deleteCertificate();
        FrameworkActivityManager.getInstance().removeActivity(activity);
    }

    /** The certificate the server would issue for the key, as Base64 of its DER bytes. */
    private static String issue(KeyPair subject, KeyPair issuer) throws Exception {
        // The subject and issuer names are both CN=epay-test, but the certificate holds subject's
        // public key and is signed by issuer's private key; passing one pair for both gives a
        // self-signed certificate.
        X500Name name = new X500Name("CN=epay-test");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name, subject.getPublic());
        X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder(BouncyCastleHelper.ALGORITHM)
                .setProvider(new EpayBCProvider()).build(issuer.getPrivate()));
        return Base64.encodeToString(holder.getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void aKeyPairAndItsSignedCertificateRequest() throws Exception {
        KeyPair keyPair = BouncyCastleHelper.generateKeyPair();
        // The public key reports the JCA algorithm name EC.
        assertEquals("EC", keyPair.getPublic().getAlgorithm());

        String pem = BouncyCastleHelper.generatePemCSR(keyPair, "CN=user-1");
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----"));
        PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(pem)).readObject();
        assertEquals("CN=user-1", csr.getSubject().toString());
        // The request is signed with the pair's own private key, so it verifies against the public
        // key.
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(new EpayBCProvider()).build(keyPair.getPublic())));
        // no key, no request
        assertNull(BouncyCastleHelper.generatePemCSR(null, "CN=user-1"));
    }

    @Test
    public void theCertificateIsKeptOnlyForItsOwnKey() throws Exception {
        KeyPair keyPair = BouncyCastleHelper.generateKeyPair();
        KeyPair other = BouncyCastleHelper.generateKeyPair();

        // A certificate whose public key belongs to another pair is refused, and nothing is kept
        // as a result.
        assertFalse(BouncyCastleHelper.saveCertificate(activity, keyPair, issue(other, other)));
        assertFalse(BouncyCastleHelper.hasCertificateInstalled());
        // An empty certificate string is refused as well.
        assertFalse(BouncyCastleHelper.saveCertificate(activity, keyPair, ""));

        // Here the certificate holds keyPair's public key but is signed by other, and it is kept,
        // so only the key is checked and not the issuer.
        assertTrue(BouncyCastleHelper.saveCertificate(activity, keyPair, issue(keyPair, other)));
        assertTrue(BouncyCastleHelper.hasCertificateInstalled());
        // After deleteCertificate, hasCertificateInstalled reports false again.
        BouncyCastleHelper.deleteCertificate();
        assertFalse(BouncyCastleHelper.hasCertificateInstalled());
    }

    @Test
    public void dataIsSignedWithTheKeptKeyAndCertificate() throws Exception {
        byte[] data = "order-1|100.00".getBytes(StandardCharsets.UTF_8);
        // With no certificate kept, signData returns null instead of a signature.
        assertNull(BouncyCastleHelper.signData(data));

        KeyPair keyPair = BouncyCastleHelper.generateKeyPair();
        assertTrue(BouncyCastleHelper.saveCertificate(activity, keyPair, issue(keyPair, keyPair)));
        String signature = BouncyCastleHelper.signData(data);

        // The signature is detached: the data is passed again, and the signer's certificate is
        // found in the signed data by its SID.
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), Base64.decode(signature, Base64.NO_WRAP));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new EpayBCProvider()).build(cert)));
        // other data does not verify against the signature
        CMSSignedData forged = new CMSSignedData(new CMSProcessableByteArray("order-1|1.00".getBytes(StandardCharsets.UTF_8)), Base64.decode(signature, Base64.NO_WRAP));
        // Changing 100.00 to 1.00 makes verify return false rather than throw.
        assertFalse(forged.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new EpayBCProvider()).build(cert)));
    }
}
