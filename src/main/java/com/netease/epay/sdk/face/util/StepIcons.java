/*
 * Two parallel tables indexed by step position, four entries each. Every entry in a table is the
 * same drawable, so the only requirement on a position is that it stays below four.
 */
package com.netease.epay.sdk.face.util;

import com.netease.epay.sdk.face.R;

/**
 * The liveness page's step icons, by step position: a step done and the step under way.
 */
public class StepIcons {
    public static final int[] doneIcons = {R.drawable.epaysdk_step_done, R.drawable.epaysdk_step_done,
            R.drawable.epaysdk_step_done, R.drawable.epaysdk_step_done};
    public static final int[] currentIcons = {R.drawable.epaysdk_step_current, R.drawable.epaysdk_step_current,
            R.drawable.epaysdk_step_current, R.drawable.epaysdk_step_current};
}
