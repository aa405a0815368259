/*
 * Process-wide static holder; callers append to the returned builder directly, and clearCtrlSteps
 * resets it.
 */
package com.netease.epay.sdk.datac;

/**
 * The data points kept for the session's reports: the trail of controllers started.
 */
public class DataPointCaches {
    private static StringBuilder controllerSteps = new StringBuilder();

    public static StringBuilder getControllerSteps() {
        return controllerSteps;
    }

    /**
     * Replaces the builder rather than emptying it, so a reference taken earlier from
     * getControllerSteps keeps the old text.
     */
    public static void clearCtrlSteps() {
        controllerSteps = new StringBuilder();
    }
}
