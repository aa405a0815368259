/*
 * Every operation answers through a Callback, with either an error code and message or a typed
 * result. Callers get an implementation from CertificateServiceFactory and may check the local
 * status first. They call signWithInstall when a certificate may still have to be installed before
 * the signature is made.
 */
package com.netease.epay.sdk.rsa.cert;

import android.content.Context;

/**
 * The payment certificate's service (ManageRSAController's businessTypes): whether one is installed,
 * signing with it, installing it before signing, removing it. CertificateServiceFactory picks the
 * CFCA (HKE) or the NetEase one by the registered provider.
 */
public interface CertificateService {

    enum CertificateStatus {
        ACTIVE, EXPIRED, NOTINSTALLED
    }

    interface Callback<T> {
        void onError(String code, String msg);

        void onSuccess(T data);
    }

    /**
     * A callback of a step that shows the loading page itself (the NetEase install).
     */
    interface LoadingAwareCallback<T> extends Callback<T> {
    }

    void checkLocalInstalledCertificate(Context context, Callback<CertificateStatus> callback);

    void sign(Context context, String signData, Callback<String> callback);

    void signWithInstall(Context context, String signData, Callback<String> callback);

    void uninstall(Context context, Callback<Boolean> callback);
}
