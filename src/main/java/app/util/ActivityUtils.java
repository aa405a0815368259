/*
 * Unwraps a context to its activity and filters out activities that are finishing or destroyed.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the activity behind a context.
 */
public class ActivityUtils {
    /** The Activity under the context's wrappers, or null. */
    public static Activity findActivity(Context context) {
        // Stops at the first context that is not a wrapper; an Application's chain ends there,
        // giving null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The activity while it is alive (not finishing nor destroyed), else null. */
    public static Activity getActivity(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }
}
