/*
 * prepare takes a context and does nothing, so calling it has no effect.
 */
package com.netease.mkey.core;

import android.content.Context;

public class FeedbackHelper {

    public static void prepare(Context context) {
        // Intentionally empty.
    }

}
