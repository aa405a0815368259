/*
 * Keeps two Base64 strings, written without line wraps, in one private preferences file: the
 * private key's encoded form and the certificate's DER bytes. Saving and deleting use apply, so
 * the in-memory values change at once while the disk write finishes in the background. Reading the
 * key back rebuilds an EC key from PKCS#8 through the given provider. The certificate is handed
 * back still encoded, for the caller to parse. Callers check isContain before relying on a
 * complete pair.
 */
package com.netease.epay.sdk.rsa.epay_certificate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Where the payment certificate stays on the device: its private key (PKCS#8) and the certificate,
 * Base64 in the SDK's private preferences.
 */
public class SecureKeyStorage {
    static final String PREFS = "epaysdk_certificate";
    static final String KEY_PRIVATE = "private_key";
    static final String KEY_CERTIFICATE = "certificate";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void savePrivateKey(Context context, PrivateKey privateKey) {
        // The encoded form must be PKCS#8, the format restorePrivateKey parses; any other encoding
        // reads back as null.
        prefs(context).edit().putString(KEY_PRIVATE, Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP)).apply();
    }

    /**
     * The stored key as the provider reads it back, or null when none is stored or it does not read.
     */
    public static PrivateKey restorePrivateKey(Context context, Provider provider) {
        String encoded = prefs(context).getString(KEY_PRIVATE, null);
        if (encoded == null) {
            return null;
        }
        try {
            return KeyFactory.getInstance("EC", provider).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveCertificateToPrefs(Context context, X509Certificate certificate) throws CertificateEncodingException {
        prefs(context).edit().putString(KEY_CERTIFICATE, Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP)).apply();
    }

    /**
     * The stored certificate, Base64 of its DER bytes, or null.
     */
    public static String loadCertificateFromPrefs(Context context) {
        return prefs(context).getString(KEY_CERTIFICATE, null);
    }

    public static boolean isContain(Context context) {
        // A null context counts as nothing stored. Both entries are needed, so a key saved without
        // its certificate counts as absent.
        return context != null && prefs(context).contains(KEY_PRIVATE) && prefs(context).contains(KEY_CERTIFICATE);
    }

    public static void delete(Context context) {
        if (context != null) {
            prefs(context).edit().remove(KEY_PRIVATE).remove(KEY_CERTIFICATE).apply();
        }
    }
}
