/*
 * Plain record of three server strings describing the biometric switch.
 */
package com.netease.epay.sdk.base.model;

/**
 * How the pay page offers biometric pay: its switch's default state ("open" or "close"), the text
 * beside it and the biometric type.
 */
public class BiometricsDisplayInfo {
    public String defaultStatus;
    public String displayDesc;
    public String biometricsType;
}
