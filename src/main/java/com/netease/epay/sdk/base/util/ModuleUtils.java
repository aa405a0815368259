/*
 * Holds the application context for the SDK and reports on the host app for the launch report. It
 * finds which optional SDK modules are present by trying to load a known class for each one, and
 * it lists the permissions and hardware features the app's manifest asks for. init must run before
 * getContext returns anything; the other methods take their own context. Every lookup turns a
 * failure into an empty result instead of throwing.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app the SDK runs in: its context, the SDK modules it holds, its permissions and features (for
 * the launch report).
 */
public class ModuleUtils {
    /**
     * Pairs of report name and the class whose presence marks that module; getModules reports the
     * names in this order.
     */
    private static final String[][] MODULES = {
            {"pay", "com.netease.epay.sdk.pay.PayController"},
            {"card", "com.netease.epay.sdk.card.AddOrVerifyCardController"},
            {"risk", "com.netease.epay.sdk.risk.RiskController"},
            {"rsa", "com.netease.epay.sdk.rsa.ManageRSAController"},
            {"finger", "com.netease.epay.sdk.finger.FingerController"},
            {"face", "com.netease.epay.sdk.face.controller.FaceController"},
            {"h5c", "com.netease.epay.sdk.h5c.H5CController"},
    };
    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            // Keeps the application context, so no activity is held; a null argument leaves any
            // earlier value in place.
            appContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getModules() {
        List<String> modules = new ArrayList<>();
        for (String[] module : MODULES) {
            try {
                // Loading fails when the module is absent, and any Throwable, loading errors
                // included, just skips that module. With only pay and face present the result is
                // "pay,face"; with none it is an empty string.
                Class.forName(module[1]);
                modules.add(module[0]);
            } catch (Throwable ignored) {
            }
        }
        return TextUtils.join(",", modules);
    }

    public static String getDeclaredAndroidPermissions(Context context) {
        PackageInfo info = packageInfo(context, PackageManager.GET_PERMISSIONS);
        return info != null && info.requestedPermissions != null ? TextUtils.join(",", info.requestedPermissions) : "";
    }

    public static String getRequestFeatures(Context context) {
        PackageInfo info = packageInfo(context, PackageManager.GET_CONFIGURATIONS);
        List<String> features = new ArrayList<>();
        if (info != null && info.reqFeatures != null) {
            for (FeatureInfo feature : info.reqFeatures) {
                features.add(feature.name);
            }
        }
        return TextUtils.join(",", features);
    }

    private static PackageInfo packageInfo(Context context, int flags) {
        try {
            // Any failure, a null context included, gives null, which both callers turn into an
            // empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }
}
