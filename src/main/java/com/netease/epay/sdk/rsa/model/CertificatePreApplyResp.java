/*
 * Plain holder of two server strings, both null until a reply fills them.
 */
package com.netease.epay.sdk.rsa.model;

/**
 * certificate_pre_apply.htm: the server's sign over the client token and the subject DN the CSR is
 * made for.
 */
public class CertificatePreApplyResp {
    public String sign;
    public String certDn;
}
