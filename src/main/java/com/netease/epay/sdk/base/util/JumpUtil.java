package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * Opens the SDK's pages.
 */
public class JumpUtil {

    /**
     * Starts the page with the extras (none for a null bundle); from a non-activity context it starts
     * in a new task.
     */
    public static void go2Activity(Context context, Class<?> clazz, Bundle bundle) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows an agreement's page under its title.
     */
    public static void gotoServePact(Context context, String title, String url) {
        WebViewActivity.launch(context, url, null, true, title, false, null);
    }
}
