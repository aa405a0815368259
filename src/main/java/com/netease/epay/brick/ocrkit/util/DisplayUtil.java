/*
 * Converts a dp count to pixels by the context's display density; 10 dp at density 3 gives 30 px.
 */
package com.netease.epay.brick.ocrkit.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtil {
    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
