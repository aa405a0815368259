/*
 * Builds a fresh service object on every call rather than keeping one.
 */
package com.netease.epay.sdk.rsa.cert;

import com.netease.epay.sdk.rsa.epay_certificate.CertificateManager;

/**
 * The certificate service of the provider the device registration named (BaseData.certificateProvider):
 * NETEASE's own certificate or CFCA's key SDK; none for another provider.
 */
public class CertificateServiceFactory {

    /**
     * The NetEase check comes first, so a device holding a NetEase certificate gets that service
     * even when CFCA is the provider; callers must handle the null return.
     */
    public static CertificateService getService() {
        if (CertificateManager.getInstance().hasNeteaseCertificate()) {
            return new NetEaseCertificateServiceImpl();
        }
        if (CertificateManager.getInstance().isCfCaProvider()) {
            return new HkeCertificateServiceImpl();
        }
        return null;
    }
}
