/*
 * Makes, but does not show, a toast whose length tells the outcome: short for success, long for
 * failure.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast that tells a business's result.
 */
public class ToastResult {

    public static Toast makeToast(Context context, boolean success, int resId) {
        // The resource id is resolved with the given context before the toast is built, so that
        // context must be non-null.
        return makeToast(context, success, context.getString(resId));
    }

    public static Toast makeToast(Context context, boolean success, String msg) {
        // The toast is made on the application context rather than the passed one. The caller must
        // still call show().
        return Toast.makeText(context.getApplicationContext(), msg, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }
}
