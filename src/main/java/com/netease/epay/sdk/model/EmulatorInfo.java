/*
 * The two flags are strings, so they are compared with "Y" rather than parsed as booleans.
 */
package com.netease.epay.sdk.model;

/**
 * What the server found about the device ("Y" or "N"): an emulator, and a face module on it.
 */
public class EmulatorInfo {
    public String hasFace;
    public String hasEmulator;
}
