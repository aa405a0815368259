/*
 * Plain holder; the field stays null until a reply fills it.
 */
package com.netease.epay.sdk.rsa.model;

/**
 * certificate_issued.htm: the issued certificate (PEM body, Base64 DER).
 */
public class CertificateIssuedResp {
    public String x509Certificate;
}
