/*
 * Both methods pass the intent to Context.startService and return its result, which is the started
 * service's component or null if no service matched.
 */
package com.netease.mkey.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Written from its callers (no copy stands in the tree): starts one of the app's services.
 */
public final class ServiceStarter {

    public static ComponentName start(Context context, Intent intent) {
        return context.startService(intent);
    }

    public static ComponentName startService(Context context, Intent intent) {
        return start(context, intent);
    }
}
