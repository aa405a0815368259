// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): what one
// frame's detection found.
package com.sensetime.library.finance.liveness;

public class DetectInfo {
    public enum FaceState {
        NORMAL, UNKNOWN, MISSED
    }

    public enum FaceDistance {
        NORMAL, CLOSE, FAR
    }

    private final FaceState faceState;
    private final FaceDistance faceDistance;
    private final boolean pass;

    public DetectInfo(FaceState faceState, FaceDistance faceDistance, boolean pass) {
        this.faceState = faceState;
        this.faceDistance = faceDistance;
        this.pass = pass;
    }

    public FaceState getFaceState() {
        return faceState;
    }

    public FaceDistance getFaceDistance() {
        return faceDistance;
    }

    public boolean isPass() {
        return pass;
    }
}
