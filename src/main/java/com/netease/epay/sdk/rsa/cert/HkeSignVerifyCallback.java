/*
 * Receives the result of YZTVerify identity verification during an HKE sign-with-install. It
 * decides whether to install the certificate returned by verification or to download a fresh one.
 * Either way it hands off to the outer service's install with an install callback that keeps a
 * reference back to this object.
 */
package com.netease.epay.sdk.rsa.cert;

import androidx.fragment.app.FragmentActivity;

import cn.com.cfca.sdk.hke.data.AuthenticateInfo;
import cn.com.cfca.sdk.hke.data.CFCACertificate;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.rsa.YZTVerify;

/**
 * HKE 身份校验回调
 */
class HkeSignVerifyCallback implements YZTVerify.Callback {

    final HkeSignWithInstallCallback outer;
    final FragmentActivity fragmentActivity;

    HkeSignVerifyCallback(HkeSignWithInstallCallback outer, FragmentActivity host) {
        this.outer = outer;
        fragmentActivity = host;
    }

    /**
     * errCode and param are ignored; every launch failure maps to FC14A4.
     */
    @Override
    public void onError(int errCode, Object param) {
        // 拉起身份认证失败
        outer.callback.onError("FC14A4", "SDK内部出现错误退出");
    }

    @Override
    public void onSuccess(CertificateService.CertificateStatus status, AuthenticateInfo info) {
        // Installs the first certificate in the verification info, so the list must contain at
        // least one CFCACertificate.
        if (status == CertificateService.CertificateStatus.ACTIVE && info != null) {
            outer.impl.install(fragmentActivity, (CFCACertificate) info.getCertificates().get(0), new HkeInstallCallback(this));
        } else if (status == CertificateService.CertificateStatus.EXPIRED
                || status == CertificateService.CertificateStatus.NOTINSTALLED) {
            // Passing null makes install download a new certificate before confirming it.
            outer.impl.install(fragmentActivity, null, new HkeInstallRetryCallback(this));
        } else {
            // Any other status ends up here, including ACTIVE with null info.
            ExceptionUtil.uploadSentry("EP0509");// 证书状态异常
            outer.callback.onError("FC14A5", "SDK内部出现错误退出");
        }
    }
}
