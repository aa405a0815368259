/*
 * Plain holder with one public flag, false until a reply sets it.
 */
package com.netease.epay.sdk.rsa.model;

/**
 * certificate_cancel.htm: whether the server revoked the personal certificate.
 */
public class CertificateCancelResp {
    public boolean cencelPersonalCert;
}
