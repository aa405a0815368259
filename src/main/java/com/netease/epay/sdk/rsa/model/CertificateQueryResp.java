/*
 * Plain holder; certStatus is kept as the server's text, not as CertificateStatus.
 */
package com.netease.epay.sdk.rsa.model;

/**
 * certificate_query.htm: the certificate's serial number and its status on the server (ACTIVE,
 * NOTINSTALLED, EXPIRED).
 */
public class CertificateQueryResp {
    public String certNo;
    public String certStatus;
}
