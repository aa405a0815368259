/*
 * Scales a view rectangle into frame pixels from the camera's preview size and orientation, read
 * on each call, so the camera must already have been opened.
 */
package com.netease.epay.brick.ocrkit.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

/**
 * Maps a rectangle of a view that covers the preview to the camera frame, turned upright.
 */
public class PreviewMapper {
    private final CameraManager cameraManager;
    private final View view;

    public PreviewMapper(CameraManager cameraManager, View view) {
        this.cameraManager = cameraManager;
        this.view = view;
    }

    public Rect mapToPreview(Rect rect) {
        Camera.Size size = cameraManager.getPreviewSize();
        // At 90 or 270 degrees the frame's width runs along the view's height: a 1280x720 preview
        // on a 360x640 view gives sx = 720/360 = 2 and sy = 1280/640 = 2.
        boolean turned = cameraManager.getOrientation() % 180 != 0;
        float sx = (float) (turned ? size.height : size.width) / view.getWidth();
        float sy = (float) (turned ? size.width : size.height) / view.getHeight();
        return new Rect((int) (rect.left * sx), (int) (rect.top * sy), (int) (rect.right * sx), (int) (rect.bottom * sy));
    }
}
