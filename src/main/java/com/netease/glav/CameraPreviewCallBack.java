package com.netease.glav;

/**
 * Told of each camera preview texture on the render thread; returns the texture to show instead.
 */
public interface CameraPreviewCallBack {
    int processPreview(int texId, float[] mtx, int width, int height);
}
