/*
 * Uses the saved request of outer.outer. An install failure goes to its callback unchanged, and a
 * success repeats sign with the same service, context, data and callback.
 */
package com.netease.epay.sdk.rsa.cert;

/**
 * HKE 证书安装完成（已有证书）后签名
 */
class HkeInstallCallback implements CertificateService.Callback<Void> {

    final HkeSignVerifyCallback outer;

    HkeInstallCallback(HkeSignVerifyCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onError(String code, String msg) {
        outer.outer.callback.onError(code, msg);
    }

    @Override
    public void onSuccess(Void data) {
        outer.outer.impl.sign(outer.outer.context, outer.outer.data, outer.outer.callback);
    }
}
