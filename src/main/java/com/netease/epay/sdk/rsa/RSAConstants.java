/*
 * A single mutable static that Utils reads to build its preference key.
 */
package com.netease.epay.sdk.rsa;

/**
 * The identity index of the current core factor (get_core_factor.htm); the certificate status is
 * kept under it.
 */
public class RSAConstants {
    public static String IDENTITY_NO_INDEX;
}
