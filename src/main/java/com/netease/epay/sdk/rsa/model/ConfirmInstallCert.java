package com.netease.epay.sdk.rsa.model;

/**
 * confirm_install_certificate.htm's answer: its readers look at no field.
 */
public class ConfirmInstallCert {
}
