/*
 * Driven by DetectTimer, which compares the seconds elapsed with getMaxTime and passes those
 * seconds to setProgress.
 */
package com.netease.epay.sdk.face.view;

/**
 * A view that shows a countdown: its longest time, and the time gone by.
 */
public interface CountdownDisplay {
    void hide();

    void show();

    int getMaxTime();

    void setProgress(float progress);
}
