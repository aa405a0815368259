/*
 * Stand-in for the camera library the video recorder is built on (glav.record.cameraview, a camera view
 * that no registry serves). The camera is a device: here it opens without a camera, so no frame and no
 * preview texture arrive; a video snapshot records through Android's MediaRecorder.
 */
package com.netease.glav.record.options;

public enum Facing {
    BACK, FRONT
}
