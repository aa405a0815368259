/*
 * Tells a caller whether the app's Router took a URL, with any exception counting as not handled.
 * The local scheme check always returns false, so intercept gives the same result as canRoute.
 */
package com.netease.mkey.util;

import android.content.Context;

import com.netease.mkey.router.Router;

public class UrlChecker {
    public static boolean intercept(Context context, String url) {
        try {
            return canRoute(context, url) || isLocalSchemeHandled(context, url);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean canRoute(Context context, String url) {
        try {
            return Router.getInstance().routeUrl(context, url);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static boolean isLocalSchemeHandled(Context context, String url) {
        return false;
    }
}
