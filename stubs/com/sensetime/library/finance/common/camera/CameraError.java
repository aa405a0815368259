// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): a camera
// failure (the stand-in camera reports none).
package com.sensetime.library.finance.common.camera;

public enum CameraError {
    OPEN_FAILED
}
