/*
 * Holds fingerprint permission data and a nested certificate permission flag; AccountDetail
 * extends it.
 */
package com.netease.epay.sdk.wallet.model;

import com.netease.epay.sdk.base.model.FingerprintDto;

public class FingerprintStatus {
    public FingerprintDto fingerprintPermissionDto;
    public CertificatePermissionDto certificatePermissionDto;

    public static class CertificatePermissionDto {
        public boolean isCanUseCertificate;
    }

}
