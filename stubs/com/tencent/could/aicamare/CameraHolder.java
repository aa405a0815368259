// Stand-in for the Tencent Cloud AI camera component (com.tencent.could.aicamare), which no registry
// serves. A camera is a device, and none is here: opening it reports the component's open error (code
// 1) to the event listener, so the page goes on to its error path; there is no camera, size or preview.
package com.tencent.could.aicamare;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;

public class CameraHolder {
    private CameraEventListener eventListener;
    private CameraLoggerCallBack logger;

    public void setLoggerCallBack(CameraLoggerCallBack logger) {
        this.logger = logger;
    }

    public void setEventListener(CameraEventListener listener) {
        eventListener = listener;
    }

    public void initCameraHolder(Context context, CameraConfig config) {
    }

    public void openCamera(Context context) {
        if (logger != null) {
            logger.logger("CameraHolder", "open camera: none");
        }
        if (eventListener != null) {
            eventListener.onEventError(1, "no camera");
        }
    }

    public void closeCamera() {
        if (eventListener != null) {
            eventListener.onCameraClosed();
        }
    }

    public void release() {
        eventListener = null;
        logger = null;
    }

    public int getCameraId() {
        return -1;
    }

    public Camera getCurrentCamera() {
        return null;
    }

    public Camera.Size getCameraSize() {
        return null;
    }

    public void startPreviewWithTexture(TextureView textureView, SurfaceTexture surfaceTexture) {
    }
}
