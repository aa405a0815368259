// Stand-in for the Tencent Cloud AI camera component (no registry serves it): the camera's events.
package com.tencent.could.aicamare.callback;

public interface CameraEventListener {
    void onCameraClosed();

    void onCameraSucceed();

    void onPreviewSucceed();

    void onAutoFocusSucceed();

    void onEventError(int code, String error);

    void onDataFrameCallBack(byte[] data);
}
