/*
 * Encodes an Android Bitmap as JPEG at quality 90 into an in-memory buffer and returns the bytes,
 * optionally recycling the bitmap afterwards; null input or any failure during encoding yields
 * null.
 */
package app.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Bitmap转JPEG字节数组
     */
    public static byte[] toJpegBytes(Bitmap bitmap,boolean isNeedToRecycle) {
        if (bitmap == null) {
            return null;
        }

        byte[] jpegBytes = null;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);

            // Bytes are copied out before recycling, so the result no longer depends on the
            // bitmap.
            jpegBytes = os.toByteArray();

            if(isNeedToRecycle){
                bitmap.recycle();
            }

        } catch (Exception e) {
            jpegBytes = null;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return jpegBytes;
    }
}
