/*
 * Keeps at most one open camera: open first releases any earlier one, then opens camera 0, turns
 * the display by the sensor's angle and starts the preview with the frame callback. release does
 * nothing when no camera is open.
 */
package com.netease.epay.brick.ocrkit.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * The back camera of a portrait scan screen: previews on a surface and hands each frame to a
 * callback.
 */
public class CameraManager {
    private Camera camera;
    private Camera.Size previewSize;
    private int orientation;

    public void open(SurfaceHolder holder, Camera.PreviewCallback callback) {
        // Releasing first lets surfaceChanged call open again on every size change without holding
        // two cameras.
        release();
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            camera = Camera.open(0);
            // The screen stays portrait, so frames come turned by the sensor's angle.
            orientation = info.orientation;
            camera.setDisplayOrientation(orientation);
            // The default preview size is kept as it is; PreviewMapper reads it to scale view
            // rectangles into frames.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(callback);
            camera.startPreview();
        } catch (Exception e) {
            // No camera, or another app holds it: the screen stays without frames.
            e.printStackTrace();
            release();
        }
    }

    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public int getOrientation() {
        return orientation;
    }
}
