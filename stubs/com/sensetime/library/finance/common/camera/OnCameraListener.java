// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): what the
// camera reports, frames and failures.
package com.sensetime.library.finance.common.camera;

public interface OnCameraListener {
    void onCameraDataFetched(byte[] bytes);

    void onError(CameraError cameraError);
}
