/*
 * Behaves exactly like HkeInstallCallback; only the type differs.
 */
package com.netease.epay.sdk.rsa.cert;

/**
 * HKE 重新下载证书并安装后签名
 */
class HkeInstallRetryCallback extends HkeInstallCallback {

    HkeInstallRetryCallback(HkeSignVerifyCallback outer) {
        super(outer);
    }
}
