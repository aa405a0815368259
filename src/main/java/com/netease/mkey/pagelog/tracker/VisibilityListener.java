/*
 * Callback through which a TrackedFragment passes visibility changes to its registered listeners,
 * such as child fragments.
 */
package com.netease.mkey.pagelog.tracker;

public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
