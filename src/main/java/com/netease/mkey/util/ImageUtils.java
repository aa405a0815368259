/*
 * Renders an image view into a bitmap that is smaller by an integer factor.
 */
package com.netease.mkey.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Written from its caller (the skin download grid): a coarse copy of what an image view shows,
 * shrunk by the factor, so that it looks blurred while its skin downloads.
 */
public class ImageUtils {
    public static Bitmap getBitmap(ImageView view, int factor) {
        // Each side is at least 1 pixel: a 100×50 view with factor 8 gives 12×6, and a view not
        // yet laid out gives 1×1; a factor of 0 throws ArithmeticException.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth() / factor),
                Math.max(1, view.getHeight() / factor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas makes the view's full-size drawing fit the smaller bitmap.
        canvas.scale(1f / factor, 1f / factor);
        view.draw(canvas);
        return bitmap;
    }
}
