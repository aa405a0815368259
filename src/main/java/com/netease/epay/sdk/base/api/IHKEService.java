/*
 * Declares the steps of the CFCA key flow, each reporting through a Callback with either an error
 * or a typed result. HkeException carries a code next to its message for callers that pass both
 * on.
 */
package com.netease.epay.sdk.base.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import cn.com.cfca.sdk.hke.data.AuthenticateInfo;
import cn.com.cfca.sdk.hke.data.CFCACertificate;

/**
 * The CFCA key SDK's steps, as the rsa module registers them (YZTVerify.load): each answers through
 * its callback.
 */
public interface IHKEService {

    interface Callback<T> {
        void onError(Exception error);

        void onSuccess(T result);
    }

    /**
     * A failure with the code and message to hand on to the caller.
     */
    class HkeException extends Exception {
        /**
         * Kept apart from the message so that a caller can pass both on unchanged.
         */
        private final String errorCode;

        public HkeException(String errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    void initialize(Context context);

    void requestHKEServerRandom(String trueNameIndex, String idType, String identityNoIndex, String phoneNoIndex, String deviceId, Callback<String> callback);

    void authenticateWithServerSignature(String serverSignature, Callback<AuthenticateInfo> callback);

    void signMessageWithBusinessMessage(String businessMessage, String serverSignature, Callback<String> callback);

    void sign(FragmentActivity activity, String signData, Callback<String> callback);

    void downloadCertificate(Callback<CFCACertificate> callback);
}
