/*
 * Builds default records and derives string keys. Objects and activities are keyed by their
 * hashCode in decimal, and a view is keyed by the activity found from its context. The key helpers
 * return an empty string for null input or when no activity is found.
 */
package app.exposure;

import android.app.Activity;
import android.view.View;

import app.pageinfo.DefaultPageInfo;
import app.util.ActivityUtils;

public class RecordUtils {
    public static final String getClassName(Object object) {
        if (object == null)
            return "";
        // getCanonicalName returns null for anonymous and local classes, so the result can be null
        // even for a non-null object.
        return object.getClass().getCanonicalName();
    }

    public static final String getObjectKey(Object object) {
        if (object == null)
            return "";
        return String.valueOf(object.hashCode());
    }

    /**
     * Wraps a fresh DefaultPageInfo in a Record; all other record fields stay at their defaults.
     */
    public static final Record createRecord() {
        DefaultPageInfo record = new DefaultPageInfo();
        return new Record(record);
    }

    public static final String getViewKey(View view) {
        if (view == null)
            return "";
        Activity activity = ActivityUtils.findActivity(view.getContext());
        if (activity != null) {
            return getActivityKey(activity);
        }
        return "";
    }

    public static final String getActivityKey(Activity activity) {
        if (activity == null)
            return "";
        return String.valueOf(activity.hashCode());
    }
}
