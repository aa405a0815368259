// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): the camera.
// No camera here: it keeps its preview view and listener and delivers no frames.
package com.sensetime.library.finance.common.camera;

public enum CameraUtil {
    INSTANCE;

    private CameraPreviewView previewView;
    private OnCameraListener listener;

    public void setPreviewView(CameraPreviewView previewView) {
        this.previewView = previewView;
    }

    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    public int getCameraOrientation() {
        return 0;
    }
}
