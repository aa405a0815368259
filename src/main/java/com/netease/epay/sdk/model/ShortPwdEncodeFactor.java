/*
 * Six int bounds filled from registration data; all are 0 until set, and no range check is made
 * here.
 */
package com.netease.epay.sdk.model;

/**
 * Where the short-password encode factor lies in the session id (from the device registration).
 */
public class ShortPwdEncodeFactor {
    public int wordStart;
    public int wordEnd;
    public int mStart;
    public int mEnd;
    public int nStart;
    public int nEnd;
}
