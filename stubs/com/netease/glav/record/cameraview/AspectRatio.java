/*
 * Stand-in for the camera library the video recorder is built on (glav.record.cameraview, a camera view
 * that no registry serves): a width to height ratio.
 */
package com.netease.glav.record.cameraview;

public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    public boolean matches(Size size) {
        return toFloat() == of(size.getWidth(), size.getHeight()).toFloat();
    }

    public float toFloat() {
        return (float) x / y;
    }
}
