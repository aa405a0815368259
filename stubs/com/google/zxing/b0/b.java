// Stand-in for the bitmap decoder of the QR scanner library (com.m2x.qrcodescanner), which no
// registry serves; it reads the code with zxing. Called members only.
package com.google.zxing.b0;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class b {
    /** The code in the bitmap, or null. This stand-in does not use the second argument. */
    public static Result c(Bitmap bitmap, int quality) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        } catch (Exception e) {
            return null;
        }
    }
}
