/*
 * Stand-in for the camera library the video recorder is built on (glav.record.cameraview, a camera view
 * that no registry serves). The camera is a device: here it opens without a camera, so no frame and no
 * preview texture arrive; a video snapshot records through Android's MediaRecorder.
 */
package com.netease.glav.record.cameraview;

public abstract class CameraListener {
    public void onCameraError(CameraException exception) {
    }

    public void onPictureTaken(PictureResult result) {
    }

    public void onVideoFailure(VideoResult result, Throwable throwable) {
    }

    public void onVideoTaken(VideoResult result) {
    }
}
