/*
 * Computes a centred crop rectangle that trims an image of a given size to a target aspect ratio.
 * It keeps the full height or the full width and cuts the other dimension equally from both sides.
 */
package com.netease.glav.utils;

import android.graphics.Rect;

import com.netease.glav.record.cameraview.AspectRatio;
import com.netease.glav.record.cameraview.Size;

public class CropHelper {

    /**
     * 居中裁剪
     * @param rawSize 原始宽高
     * @param targetRatio 裁剪比例
     */
    public static Rect computeCrop(Size rawSize, AspectRatio targetRatio) {
        int rawWidth, rawHeight, frameWidth,
                frameHeight, x, y;
        // Determine dimension
        rawWidth = rawSize.getWidth();
        rawHeight = rawSize.getHeight();
        // If the raw size already matches the target ratio, the whole frame is returned uncropped.
        if (targetRatio.matches(rawSize)) {
            // Don't need crop
            return new Rect(0, 0, rawWidth, rawHeight);
        }

        AspectRatio rawRatio = AspectRatio.of(rawWidth, rawHeight);
        // Comparing the raw ratio value with the target value picks which side is too long.
        // Example: raw 1920x1080 against a target value of 1.333 gives frameWidth
        // (int)(1080*1.333) = 1440 and x = (1920-1440)/2 = 240, so the result is Rect(240, 0,
        // 1680, 1080).
        if (rawRatio.toFloat() > targetRatio.toFloat()) {
            // Wider, adjust width
            frameHeight = rawHeight;
            frameWidth = (int) (rawHeight * targetRatio.toFloat());
            y = 0;
            x = (rawWidth - frameWidth) / 2;
        }
        else {
            // Taller, adjust height
            frameWidth = rawWidth;
            // The int cast truncates, so the crop can be up to one pixel short of the exact ratio.
            frameHeight = (int) (rawWidth / targetRatio.toFloat());
            x = 0;
            y = (rawHeight - frameHeight) / 2;
        }

        // Rect takes left, top, right, bottom, so right and bottom are offsets plus frame size,
        // not widths.
        return new Rect(x, y, x + frameWidth, y + frameHeight);
    }

}
