/*
 * Helpers that derive page names, ids and class names for activities, fragments and other objects,
 * and build placeholder items with the unknown key. Page ids come from hashCode, and a fragment
 * takes the id of the activity its context unwraps to, so fragments share their host activity's
 * id.
 */
package com.netease.mkey.pagelog.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;

public class PageUtils {

    /**
     * PageNameProvider is checked first because it also extends PageItemProvider; any other
     * activity yields null.
     */
    public static final String getActivityPageName(Activity activity) {
        if (activity instanceof PageNameProvider) {
            return ((PageNameProvider) activity).getPageName();
        } else if (activity instanceof PageItemProvider) {
            return ((PageItemProvider) activity).getPageItem().pageName;
        }
        return null;
    }

    public static final String getFragmentPageName(Fragment fragment) {
        if (fragment instanceof PageNameProvider) {
            return ((PageNameProvider) fragment).getPageName();
        } else if (fragment instanceof PageItemProvider) {
            return ((PageItemProvider) fragment).getPageItem().pageName;
        }
        return null;
    }

    public static final String getActivityPageId(Activity activity) {
        if (activity == null) {
            return "";
        }
        // The id is the hash code as a decimal string, for example 123456789 becomes "123456789".
        return String.valueOf(activity.hashCode());
    }

    public static final String getFragmentPageId(Fragment fragment) {
        if (fragment == null) {
            return "";
        }
        // Before the fragment is attached, getContext returns null, so the id is then "".
        Context context = fragment.getContext();
        Activity activity = getActivity(context);
        if (activity != null) {
            return getActivityPageId(activity);
        }
        return "";
    }

    /**
     * The placeholder's key equals UnknownPageKey.KEY, which resumePage reports as ignored.
     */
    public static final PageItem createEmptyPageItem() {
        return new PageItem(new UnknownPageKey());
    }

    public static final String getObjectPageId(Object obj) {
        if (obj == null) {
            return "";
        }
        return String.valueOf(obj.hashCode());
    }

    public static final String getObjectClassName(Object obj) {
        if (obj == null) {
            return "";
        }
        // getCanonicalName returns null for anonymous and local classes, so className can be null.
        return obj.getClass().getCanonicalName();
    }

    // Unwraps context wrappers until the hosting activity is found
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        // A context that is neither an activity nor a wrapper, such as the base context beneath an
        // application, ends the search with null.
        return null;
    }

}
