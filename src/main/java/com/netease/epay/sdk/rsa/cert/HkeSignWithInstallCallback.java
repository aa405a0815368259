/*
 * Continues an HKE sign request once the local certificate status is known. When the status is
 * ACTIVE it signs directly. For any other status it shows installing progress, unless the host is
 * the H5C web view, and then starts YZTVerify identity verification, whose callback leads on to
 * install.
 */
package com.netease.epay.sdk.rsa.cert;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.rsa.YZTVerify;

/**
 * HKE 签名前检查并安装证书的回调
 */
class HkeSignWithInstallCallback implements CertificateService.Callback<CertificateService.CertificateStatus> {

    final HkeCertificateServiceImpl impl;
    final Context context;
    final String data;
    /**
     * This is the caller's original callback. It is used raw, and it receives either the signature
     * or any error from the install chain.
     */
    final CertificateService.Callback callback;

    HkeSignWithInstallCallback(HkeCertificateServiceImpl impl, Context context, String data, CertificateService.Callback callback) {
        this.impl = impl;
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onError(String errCode, String errMsg) {
        // Status-check errors reach the caller unchanged.
        callback.onError(errCode, errMsg);
    }

    @Override
    public void onSuccess(CertificateService.CertificateStatus status) {
        if (status == CertificateService.CertificateStatus.ACTIVE) {
            impl.sign(context, data, callback);
        } else {
            // 需要安装
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            // Like the loading dialog in sign, the installing message is skipped for the H5C web
            // view host.
            boolean isH5cWebView = CertificateInstallHelper.isH5cWebView(fragmentActivity);
            if (!isH5cWebView) {
                CertificateInstallHelper.showInstallingProgress(fragmentActivity);
            }

            YZTVerify verify = new YZTVerify(fragmentActivity);
            verify.verify(new HkeSignVerifyCallback(this, fragmentActivity));
        }
    }
}
