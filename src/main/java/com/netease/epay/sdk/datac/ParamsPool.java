/*
 * Static, mutable fields shared across the process; appID and sentryURL stay null until some
 * caller assigns them.
 */
package com.netease.epay.sdk.datac;

/**
 * The reporting's settings: the app's id and the report address (when the app gives one).
 */
public class ParamsPool {
    /** app ids starting so only log their reports */
    public static final String TEST_APP_ID = "com.netease.epay.test";
    public static String appID;
    public static String sentryURL;
}
