/*
 * Answers questions about the host app and its process through the PackageManager, and opens other
 * apps through ACTION_VIEW links. The version lookups share packageInfo, which turns an unknown
 * package into null, so callers get null or -1 instead of an exception. The opening helpers chain
 * together. goEpayAppOrFallbackUrl tries openOuterApp with the app link and then with the
 * fallback. openOuterApp relies on startUnSafeIntentActivity to catch the failure when nothing
 * handles the intent.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

/**
 * Facts about the app the SDK runs in.
 */
public class AppUtils {
    /**
     * Compared with the whole package name. isEpaySDK matches a prefix instead, which this name
     * does not have.
     */
    private static final String EPAY_APP = "com.netease.epay";

    public static String getApplicationName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Any exception during the label lookup gives null.
            return String.valueOf(context.getPackageManager().getApplicationLabel(info));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context.getPackageName(), context);
        return info != null ? info.versionName : null;
    }

    public static int getAppVersionCode(Context context) {
        return getAppVersionCode(context.getPackageName(), context);
    }

    public static int getAppVersionCode(String packageName, Context context) {
        PackageInfo info = packageInfo(packageName, context);
        // -1 marks a package that was not found.
        return info != null ? info.versionCode : -1;
    }

    private static PackageInfo packageInfo(String packageName, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        // A null context gives false instead of throwing.
        return context != null && packageInfo(packageName, context) != null;
    }

    /**
     * The SDK runs inside the wallet app itself.
     */
    public static boolean isEpayApp(Context context) {
        return context != null && EPAY_APP.equals(context.getPackageName());
    }

    /**
     * The SDK's own client app (its package is under the SDK's).
     */
    public static boolean isEpaySDK(Context context) {
        // A prefix match, so every package whose name begins with the SDK's package counts.
        return context != null && context.getPackageName().startsWith("com.netease.epay.sdk");
    }

    /**
     * An app that takes the SDK's lite mode declares the meta-data "epaysdk_lite_target" true.
     */
    public static boolean isLiteTargetApp(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data, or without the key, counts as false.
            return info.metaData != null && info.metaData.getBoolean("epaysdk_lite_target", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMainProcess(Context context) {
        String name = null;
        // From API 28 the process name comes straight from Application. Below that, the running
        // processes are searched for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            name = android.app.Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // When no name is found, because there is no ActivityManager or no matching entry, the
        // process counts as the main one. Example: a process named "<package>:remote" gives false.
        return name == null || name.equals(context.getPackageName());
    }

    /**
     * Opens another app by its link; false when no app takes it. With finish the page closes after.
     */
    public static boolean openOuterApp(Activity activity, String url, boolean finish) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK starts the other app's activity in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The page closes only when the intent started; a failed open leaves it open.
        boolean opened = startUnSafeIntentActivity(activity, intent);
        if (opened && finish) {
            activity.finish();
        }
        return opened;
    }

    /**
     * Opens the wallet app's page by its link, or the fallback (its download page) in the browser
     * when the wallet app does not take it.
     */
    public static void goEpayAppOrFallbackUrl(FragmentActivity activity, String appUrl, String fallbackUrl) {
        // The result of the fallback is not returned, so the caller cannot tell which link opened,
        // or whether either did.
        if (!openOuterApp(activity, appUrl, false)) {
            openOuterApp(activity, fallbackUrl, false);
        }
    }

    /**
     * Starts an intent for another app; false when no app takes it.
     */
    public static boolean startUnSafeIntentActivity(Activity activity, Intent intent) {
        try {
            // Any exception from startActivity, such as no app for the link, is logged and becomes
            // false.
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e("startUnSafeIntentActivity: %s", e.getMessage());
            return false;
        }
    }
}
