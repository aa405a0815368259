/*
 * Generates SM2 key pairs, turns them into PKCS#10 signing requests, stores the issued X.509
 * certificate with its private key, and produces detached CMS signatures with that stored key. All
 * crypto goes through the provider held in REPACK_BC. The expected order is generateKeyPair,
 * generatePemCSR, then saveCertificate once the certificate text returns; signData and
 * hasCertificateInstalled depend on that save. Storage is delegated to SecureKeyStorage, keyed by
 * the current activity, and failures are reported through ExceptionUtil and turned into null or
 * false rather than thrown.
 */
package com.netease.epay.sdk.rsa.epay_certificate;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Collections;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.EpayBCProvider;
import org.bouncycastle.openssl.MiscPEMGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * BouncyCastleHelper 负责证书的密钥对生成、CSR 生成、PKCS#7 签名等操作。
 */
public class BouncyCastleHelper {
    /**
     * Shared by CSR signing and signData, so the requested certificate and later signatures use
     * one algorithm.
     */
    public static final String ALGORITHM = "SM3withSM2";
    /**
     * Passed explicitly to every key, certificate, digest and signer lookup here, so these lookups
     * do not depend on the global provider order.
     */
    private static final Provider REPACK_BC = new EpayBCProvider();

    public static void deleteCertificate() {
        SecureKeyStorage.delete(FrameworkActivityManager.getInstance().currentActivity());
    }

    /**
     * Returns an EC key pair on the sm2p256v1 curve, or null after reporting the error, so callers
     * must check for null.
     */
    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator calMgr = KeyPairGenerator.getInstance("EC", REPACK_BC);
            calMgr.initialize(new ECGenParameterSpec("sm2p256v1"));
            return calMgr.generateKeyPair();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0518");
        }
        return null;
    }

    /**
     * Puts the subject parsed from nameString and keyPair's public key into a PKCS#10 request,
     * signs it with the matching private key, and returns PEM text. A null keyPair or a subject
     * X500Principal cannot parse lands in the catch block, giving null.
     */
    public static String generatePemCSR(KeyPair keyPair, String nameString) {
        String csrPemBase64 = null;
        try {
            // 用 keyPair 公钥和主题名构建 CSR
            PublicKey publicKey = keyPair.getPublic();
            PrivateKey privateKey = keyPair.getPrivate();

            X500Principal subjectName = new X500Principal(nameString);
            PKCS10CertificationRequestBuilder certificateBuilder = new JcaPKCS10CertificationRequestBuilder(subjectName,
                    publicKey);

            JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder(ALGORITHM);
            contentSignerBuilder.setProvider(REPACK_BC);
            ContentSigner contentSigner = contentSignerBuilder.build(privateKey);

            PKCS10CertificationRequest csr = certificateBuilder.build(contentSigner);

            // 转换为PEM格式
            StringWriter stringWriter = new StringWriter();
            PemWriter pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(new MiscPEMGenerator(csr));
            // PemWriter buffers, so the block reaches the StringWriter only once it is closed;
            // reading earlier could give incomplete text.
            pemWriter.close();
            csrPemBase64 = stringWriter.toString();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0519");
        }
        return csrPemBase64;
    }

    /**
     * A random long from SHA1PRNG, as decimal text, is digested by DigestUtil.getMD5 and
     * upper-cased. If SecureRandom fails, the current account id is digested instead, so the token
     * repeats for that account.
     */
    public static String generateToken() {
        String randomToken;
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            randomToken = String.valueOf(random.nextLong());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0523");
            randomToken = BaseData.getCurrentAccountId();
        }
        return DigestUtil.getMD5(randomToken).toUpperCase();
    }

    /**
     * Base64-decodes the text to certificate bytes and parses them with REPACK_BC's X.509 factory;
     * bytes that are not a certificate throw CertificateException.
     */
    private static X509Certificate getX509Certificate(String certPemBase64) throws CertificateException {
        CertificateFactory instance = CertificateFactory.getInstance("X.509", REPACK_BC);
        return (X509Certificate) instance.generateCertificate(new ByteArrayInputStream(Base64Wrapper.decode(certPemBase64)));
    }

    public static boolean hasCertificateInstalled() {
        return SecureKeyStorage.isContain(FrameworkActivityManager.getInstance().currentActivity());
    }

    /**
     * Places REPACK_BC at position 1, ahead of all other providers. An existing EpayBC entry is
     * removed first because insertProviderAt leaves an already installed provider of that name
     * where it is.
     */
    public static void initialize() {
        if (Security.getProvider("EpayBC") != null) {
            Security.removeProvider("EpayBC");
        }
        Security.insertProviderAt(REPACK_BC, 1);
    }

    /**
     * False below Android M (API 23); otherwise true only if REPACK_BC can create an SM3 digest.
     */
    public static boolean isSm3Supported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            MessageDigest.getInstance("SM3", REPACK_BC);
        } catch (Exception ignore) {
            return false;
        }
        return true;
    }

    /**
     * Parses certificateData, requires its public key to equal the pair's, then stores the private
     * key before the certificate. Returns false for empty data, below Android M, or if any step
     * throws, including a key mismatch.
     */
    public static boolean saveCertificate(Context context, KeyPair keyPair, String certificateData) {
        if (TextUtils.isEmpty(certificateData)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            X509Certificate x509Certificate = getX509Certificate(certificateData);
            validateKeyPair(keyPair, x509Certificate);
            SecureKeyStorage.savePrivateKey(context, keyPair.getPrivate());
            SecureKeyStorage.saveCertificateToPrefs(context, x509Certificate);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0520");
            return false;
        }
        return true;
    }

    /**
     * Signs with the stored key and returns Base64 CMS SignedData that embeds the signer
     * certificate, so a verifier needs only the original bytes. Returns null when key or
     * certificate is missing, or on any exception.
     */
    public static String signData(byte[] dataContent) {
        try {
            Activity activity = FrameworkActivityManager.getInstance().currentActivity();

            PrivateKey privateKey = SecureKeyStorage.restorePrivateKey(activity, REPACK_BC);
            X509Certificate cert = getX509Certificate(SecureKeyStorage
                    .loadCertificateFromPrefs(FrameworkActivityManager.getInstance().currentActivity()));
            if (privateKey == null || cert == null) {
                return null;
            }
            JcaContentSignerBuilder contentSignerBuild = new JcaContentSignerBuilder(ALGORITHM);
            contentSignerBuild.setProvider(REPACK_BC);
            ContentSigner contentSigner =  contentSignerBuild.build(privateKey);

            // 创建PKCS#7签名生成器
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

            JcaDigestCalculatorProviderBuilder digCalcProBuilder = new JcaDigestCalculatorProviderBuilder();
            digCalcProBuilder.setProvider(REPACK_BC);
            DigestCalculatorProvider digestProvider = digCalcProBuilder.build();

            // 签名者信息不带签名属性
            JcaSignerInfoGeneratorBuilder signerInfoGeneratorBuilder = new JcaSignerInfoGeneratorBuilder(digestProvider);
            signerInfoGeneratorBuilder.setDirectSignature(true);
            SignerInfoGenerator signerInfoGenerator = signerInfoGeneratorBuilder.build(contentSigner, cert);

            generator.addSignerInfoGenerator(signerInfoGenerator);
            generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));

            // 创建PKCS#7签名
            CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(dataContent), false);

            return Base64Wrapper.encode(signedData.toASN1Structure().getEncoded());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0524");
        }

        return null;
    }

    /**
     * 验证证书公钥和密钥对是否匹配
     * @param keyPair 密钥对
     * @param certificate 证书
     * @return 验证结果
     */
    private static boolean validateKeyPair(KeyPair keyPair, X509Certificate certificate) {
        // Compares both encoded public keys byte for byte; a mismatch throws instead of returning
        // false, and saveCertificate turns that into false.
        PublicKey publicKey = keyPair.getPublic();
        PublicKey certPublicKey = certificate.getPublicKey();
        if (Arrays.equals(certPublicKey.getEncoded(), publicKey.getEncoded())) {
            return true;
        } else {
            throw new IllegalArgumentException("Certificate public key does not match private key");
        }
    }
}
