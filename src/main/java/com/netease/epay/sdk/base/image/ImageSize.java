/*
 * An immutable width and height pair, fixed when it is constructed.
 */
package com.netease.epay.sdk.base.image;

/**
 * The size an image is shown at (0 when the view is not laid out yet).
 */
public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
