package com.netease.mkey.util;

import android.content.Context;
import android.net.Uri;

public class AppUrlHelper {

    /**
     * True when the url is one of the app's own links and was routed to its screen.
     */
    public static boolean handleAppUrl(Context context, String url) {
        return UrlChecker.intercept(context, url);
    }

    /**
     * Web views load only http and https pages.
     */
    public static boolean isBlockedUrl(String url) {
        // A null url, or one with no scheme such as a relative path, counts as blocked; the scheme
        // is compared ignoring case, so HTTPS passes.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }
}
