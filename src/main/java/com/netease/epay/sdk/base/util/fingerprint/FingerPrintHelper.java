/*
 * Ties a random token to the user's fingerprint. The token lives in the SDK preferences under a
 * key built from an account id, and the platform sensor guards its release. A caller sets a
 * callback and a purpose, calls generateToken when enrolling, and then calls authenticate; the
 * sensor callbacks write or read the token and report back, and stopAuthenticate ends the session.
 * The key is worked out when a match arrives, so any request account id should be set before
 * authenticate.
 */
package com.netease.epay.sdk.base.util.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import java.util.UUID;

/**
 * Fingerprint pay's local token for the current account, released by a fingerprint match: purpose 1 (after
 * generateToken) stores a new token, purpose 2 hands back the stored one.
 */
public class FingerPrintHelper {
    /**
     * Prefix of the preference key; the account id is appended, so each account keeps its own
     * token.
     */
    private static final String KEY_TOKEN = "epaysdk_finger_token_";
    private static final int PURPOSE_VERIFY = 2;

    private final Context context;
    private SimpleAuthenticationCallback callback;
    /**
     * Any value other than 2 behaves as enrolling, and the token from generateToken is saved on a
     * match.
     */
    private int purpose = 1;
    /**
     * Null until generateToken runs, so enrolling without calling it makes authenticate return
     * false.
     */
    private String newToken;
    private String requestAccountId;
    /**
     * Set while a session runs and cleared by stopAuthenticate; the error callback checks it.
     */
    private CancellationSignal cancel;

    public interface SimpleAuthenticationCallback {
        void onAuthenticationFail(boolean attemptLimit, ErrorInfo errorInfo);

        void onAuthenticationSucceeded(String value);
    }

    public static class ErrorInfo {
        public int code;
        public String msg;
    }

    public FingerPrintHelper(Context context) {
        this.context = context;
    }

    private String tokenKey() {
        // A null or empty request account id falls back to the current account.
        return KEY_TOKEN + (TextUtils.isEmpty(requestAccountId) ? BaseData.getCurrentAccountId() : requestAccountId);
    }

    /**
     * 1 when the device has a fingerprint sensor with a finger enrolled, else 0.
     */
    public int checkFingerprintAvailable(Context context) {
        // Uses the context passed in, not the one given to the constructor.
        return LogicUtil.isSupportFingerPrint(context) ? 1 : 0;
    }

    public boolean containsToken() {
        return !TextUtils.isEmpty(SharedPreferencesUtil.readString(context, tokenKey(), ""));
    }

    /**
     * Whether the account (not the current one) has a token here.
     */
    public boolean containsToken(String accountId) {
        // Ignores setRequestAccountId; an empty stored value counts as no token.
        return !TextUtils.isEmpty(SharedPreferencesUtil.readString(context, KEY_TOKEN + accountId, ""));
    }

    /**
     * The token is the account's, not the current account's.
     */
    public void setRequestAccountId(String accountId) {
        this.requestAccountId = accountId;
    }

    /**
     * Deletes the current account's token.
     */
    public static void deleteToken(Context context) {
        deleteToken(BaseData.getCurrentAccountId(), context);
    }

    public static void deleteToken(String accountId, Context context) {
        // Writes an empty string instead of removing the key; containsToken and authenticate treat
        // an empty value as no token.
        SharedPreferencesUtil.writeString(context, KEY_TOKEN + accountId, "");
    }

    public void setCallback(SimpleAuthenticationCallback callback) {
        this.callback = callback;
    }

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public void generateToken() {
        newToken = UUID.randomUUID().toString();
    }

    /**
     * False when the device has no enrolled fingerprint or there is no token to release; otherwise the sensor
     * listens until a match, a lock-out or stopAuthenticate.
     */
    public boolean authenticate() {
        // The token is fixed here, before the session starts: the stored one when verifying, the
        // fresh one when enrolling.
        final String token = purpose == PURPOSE_VERIFY ? SharedPreferencesUtil.readString(context, tokenKey(), "") : newToken;
        if (!LogicUtil.isSupportFingerPrint(context) || TextUtils.isEmpty(token)) {
            return false;
        }
        cancel = new CancellationSignal();
        FingerprintManagerCompat.from(context).authenticate(null, 0, cancel, new FingerprintManagerCompat.AuthenticationCallback() {
            // an error ends the session (a lock-out, no sensor); one after stopAuthenticate is not reported
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                ErrorInfo info = new ErrorInfo();
                info.code = errMsgId;
                info.msg = errString != null ? errString.toString() : null;
                if (callback != null && cancel != null) {
                    callback.onAuthenticationFail(true, info);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (callback != null) {
                    // A finger that did not match. The session keeps listening, so there is no
                    // limit flag and no error info.
                    callback.onAuthenticationFail(false, null);
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (purpose != PURPOSE_VERIFY) {
                    // Saved before the callback runs, so containsToken already returns true inside
                    // it.
                    SharedPreferencesUtil.writeString(context, tokenKey(), token);
                }
                if (callback != null) {
                    callback.onAuthenticationSucceeded(token);
                }
            }
        }, null);
        return true;
    }

    public void stopAuthenticate() {
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
    }
}
