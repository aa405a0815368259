/*
 * Shows short toasts and silently skips a null context or an empty message.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int msgRes) {
        if (context != null) {
            // The resource id is resolved to text first, so an empty resource string also shows
            // nothing.
            show(context, context.getString(msgRes));
        }
    }

    public static void show(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the toast from holding on to the calling activity.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
