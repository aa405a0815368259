/*
 * Plain holder of the server's three fingerprint-pay flags and the biometrics display info, with
 * no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The server's fingerprint-pay permissions for the account.
 */
public class FingerprintDto {
    public boolean isOpenFingerprintPay;
    public boolean isCanSetFingerprintPay;
    public boolean isCanUseFingerprintPay;
    public BiometricsDisplayInfo biometricsDisplayInfo;
}
