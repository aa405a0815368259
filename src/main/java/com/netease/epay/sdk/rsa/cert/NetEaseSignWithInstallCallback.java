/*
 * Continues a NetEase sign request once the local certificate status is known. When the status is
 * ACTIVE it signs directly. For any other status it asks CertificateManager to install the
 * certificate, with a progress callback that updates the loading UI and reports install failure
 * back to the caller.
 */
package com.netease.epay.sdk.rsa.cert;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.rsa.epay_certificate.CertificateManager;

/**
 * 网易证书签名安装回调
 */
class NetEaseSignWithInstallCallback implements CertificateService.LoadingAwareCallback<CertificateService.CertificateStatus> {

    final NetEaseCertificateServiceImpl impl;
    final Context context;
    final String data;
    /**
     * This raw-typed callback belongs to the original caller, and NetEaseInstallProgressCallback
     * reports install failure to it as well.
     */
    final CertificateService.Callback callback;

    NetEaseSignWithInstallCallback(NetEaseCertificateServiceImpl impl, Context context, String data, CertificateService.Callback callback) {
        this.impl = impl;
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onError(String errCode, String errMsg) {
        callback.onError(errCode, errMsg);
    }

    @Override
    public void onSuccess(CertificateService.CertificateStatus status) {
        if (status == CertificateService.CertificateStatus.ACTIVE) {
            // An ACTIVE certificate skips installation.
            impl.sign(context, data, callback);
        } else {
            // 需要安装
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            // The install flag is false only for the H5C web view host, the same host that skips
            // loading UI elsewhere in these flows.
            CertificateManager.getInstance().install(fragmentActivity,
                    !CertificateInstallHelper.isH5cWebView(fragmentActivity),
                    new NetEaseInstallProgressCallback(this, fragmentActivity));
        }
    }
}
