/*
 * Holds one process-wide list of activities in push order, with the last element as the top page,
 * and finishes ranges of it by class or by predicate. Every public method synchronizes on the
 * single instance, and the private helpers rely on their callers holding that lock. Finishing
 * always removes an activity from the list first and then calls LogicUtil.finishActivity, which
 * skips pages already finishing. A separate set of kept classes lets
 * popAndFinishAllActivityExceptKeeps, which LogicUtil.finishPay calls, spare chosen pages.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The stack of the SDK's open pages (each SdkActivity joins it when created and leaves when destroyed).
 */
public class FrameworkActivityManager {
    private static final FrameworkActivityManager INSTANCE = new FrameworkActivityManager();

    /**
     * Index 0 is the oldest page and the last index is the top.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Matched by exact class, so a subclass of a kept class is still finished.
     */
    private final Set<Class<?>> tempKeepClasses = new HashSet<>();

    public static FrameworkActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the same instance as getInstance.
     */
    public static FrameworkActivityManager getRawInstance() {
        return INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        // Null and repeated pushes are ignored, so an activity holds at most one slot.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        // Only drops the entry and does not finish the activity.
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized Activity findFirstTop(Predicate<Activity> filter) {
        // Scans from the top down, so the newest match wins.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (filter.test(activities.get(i))) {
                return activities.get(i);
            }
        }
        return null;
    }

    public synchronized boolean isExistTargetClass(Class<?> clazz) {
        return sizeOfActivity(clazz) > 0;
    }

    /**
     * isInstance also counts subclasses of clazz.
     */
    public synchronized int sizeOfActivity(Class<?> clazz) {
        int size = 0;
        for (Activity activity : activities) {
            if (clazz.isInstance(activity)) {
                size++;
            }
        }
        return size;
    }

    public synchronized void popActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            LogicUtil.finishActivity(activity);
        }
    }

    private void finishFromIndex(int index) {
        // Removes from the top down to index inclusive, and an index past the top does nothing.
        // For example, with pages A, B, C, D and index 1, the pages D, C and B are finished and A
        // stays.
        for (int i = activities.size() - 1; i >= index && i >= 0; i--) {
            LogicUtil.finishActivity(activities.remove(i));
        }
    }

    private int topIndexOf(Predicate<Activity> filter) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (filter.test(activities.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finishes the pages above the top page of this class.
     */
    public synchronized void popAndFinishAboveTargetClass(Class<?> clazz) {
        // clazz::isInstance also matches subclasses.
        popAndFinishAboveFirstTargetClass(clazz::isInstance);
    }

    public synchronized void popAndFinishAboveFirstTargetClass(Predicate<Activity> filter) {
        int index = topIndexOf(filter);
        if (index >= 0) {
            // Starting at index + 1 leaves the matched page open. With no match, nothing is
            // finished.
            finishFromIndex(index + 1);
        }
    }

    /**
     * Finishes the top page of this class and the pages above it.
     */
    public synchronized void popAndFinishAboveAndWithoutClass(Class<?> clazz) {
        int index = topIndexOf(clazz::isInstance);
        if (index >= 0) {
            // Starting at index itself finishes the matched page too.
            finishFromIndex(index);
        }
    }

    /**
     * Finishes the lowest page the filter takes and all pages above it.
     */
    public synchronized void finishFrom(Predicate<Activity> filter) {
        // Scans from the bottom, so the oldest match and everything above it go. For example, in
        // A, B, C, B with a filter for B, the pages from index 1 up are finished and only A is
        // left.
        for (int i = 0; i < activities.size(); i++) {
            if (filter.test(activities.get(i))) {
                finishFromIndex(i);
                return;
            }
        }
    }

    public synchronized void popAndFinishAllActivityExceptOne(Activity keep) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Compares by identity. With a null keep, every page is finished.
            if (activities.get(i) != keep) {
                LogicUtil.finishActivity(activities.remove(i));
            }
        }
    }

    public synchronized void popAndFinishAllActivityExceptKeeps() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Walking downward keeps the remaining indices valid while entries are removed.
            if (!tempKeepClasses.contains(activities.get(i).getClass())) {
                LogicUtil.finishActivity(activities.remove(i));
            }
        }
    }

    public synchronized void setTempKeepActivityClass(Activity activity) {
        // The class stays kept for every activity of that class until it is removed or cleared.
        tempKeepClasses.add(activity.getClass());
    }

    public synchronized void removeTempKeepActivityClass(Activity activity) {
        tempKeepClasses.remove(activity.getClass());
    }

    public synchronized void removeAllTempKeepActivityClass() {
        tempKeepClasses.clear();
    }
}
