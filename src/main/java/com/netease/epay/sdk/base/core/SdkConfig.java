/*
 * Static SDK settings. Every address is built through getUrl, which reads the system property on
 * each call, so a changed property takes effect for later calls.
 */
package com.netease.epay.sdk.base.core;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * The SDK's settings. Its server address is the system property "epaysdk.url" (by default this
 * machine).
 */
public class SdkConfig {
    public static boolean isLogEnable = false;
    public static boolean enableCrashCheck = true;
    public static String customerCachePath;
    /** button colours: pressed, enabled, empty */
    public static int[] BTN_COLOR = {Color.parseColor("#D23E3B"), Color.parseColor("#F04E4A"), Color.parseColor("#F8A7A5")};

    public static String getUrl() {
        String url = System.getProperty("epaysdk.url", "http://127.0.0.1:8790/");
        // A value without a trailing slash gets one appended, so callers can add a path directly
        // after it.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Any server but an https one counts as a test server.
     */
    public static boolean isTestUrl() {
        // The default address uses http, so it counts as a test server.
        return !getUrl().startsWith("https://");
    }

    /**
     * A relative request path is taken from the SDK's server.
     */
    public static String mergeUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // E.g. "/a/b" and "a/b" both become the base address followed by "a/b"; empty values and
        // absolute http or https addresses come back unchanged.
        return getUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }
}
