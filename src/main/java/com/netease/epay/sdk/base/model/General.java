/*
 * Three public boolean flags read as plain fields, with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The general risk challenge (the app's own check).
 */
public class General {
    public boolean hasSilentCheck;
    public boolean isAuthVerify;
    public boolean appActive;
}
