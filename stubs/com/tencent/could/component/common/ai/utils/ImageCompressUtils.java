// Stand-in for the Tencent Cloud AI components' utilities (no registry serves them): a camera frame to
// JPEG, by level (1 normal, 2 high compression) or by quality.
package com.tencent.could.component.common.ai.utils;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class ImageCompressUtils {
    public static byte[] doCompressYuvImage(YuvImage image, int level) {
        return doCompressYuvImageByQuality(image, level == 2 ? 60 : 90);
    }

    public static byte[] doCompressYuvImageByQuality(YuvImage image, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), quality, out)) {
            return null;
        }
        return out.toByteArray();
    }
}
