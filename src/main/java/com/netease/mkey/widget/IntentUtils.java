package com.netease.mkey.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Written from its callers (no copy stands in the tree): offers an intent to the apps that take it,
 * under a title; false when asked to check and none does.
 */
public class IntentUtils {
    public static boolean startChooser(Context context, Activity activity, String title, Intent intent, boolean checkHandlers) {
        if (checkHandlers && intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(Intent.createChooser(intent, title));
        return true;
    }
}
