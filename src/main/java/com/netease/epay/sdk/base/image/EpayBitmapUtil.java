/*
 * Static helpers for photo bitmaps: read EXIF rotation, decode with subsampling to size bounds,
 * rotate, save as JPEG, and shrink to a size limit or encode as Base64. amendRotatePhoto chains
 * these: it reads the orientation, decodes a screen-bounded copy, rotates it and writes it out.
 * Several helpers recycle the bitmap passed to them, so callers must not reuse that input
 * afterwards.
 */
package com.netease.epay.sdk.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.UiUtil;

import epay.diagnostic.ExposedByteArrayOutputStream;
import epay.diagnostic.ProbeByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class EpayBitmapUtil {
    /**
     * Returns the original path when it is empty, when the photo needs no rotation, or when it
     * cannot be decoded. Otherwise it returns savePhotoToSD's result, which is null if writing
     * fails. An empty photoPath overwrites the original file.
     */
    public static String amendRotatePhoto(String filePath, Context context, String photoPath) {
        Bitmap bitmap;
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        int angle = readPictureDegree(filePath);
        if (angle == 0 || (bitmap = getCompressPhoto(context, filePath)) == null) {
            return filePath;
        }
        Bitmap bitmap2 = rotaingImageView(angle, bitmap);
        return savePhotoToSD(bitmap2, filePath, photoPath);
    }

    /**
     * Starts at JPEG quality 100 and lowers it by 10 until the size, in whole kilobytes, is within
     * photoMaxSizeKb. With a 200 KB limit and sizes of 350, 260 and 190 KB, it settles on quality
     * 80. The input bitmap is recycled, and a newly decoded copy is returned.
     */
    public static Bitmap compressImage2(Bitmap bmp, int photoMaxSizeKb) {
        if (bmp == null) {
            return null;
        }
        int options = 100;
        ProbeByteArrayOutputStream baos = new ProbeByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // lower the JPEG quality in steps of 10 until the size limit is met
        while (true) {
            long size = baos.size();
            if (size / 1024 > photoMaxSizeKb) {
                baos.reset();
                options -= 10;
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            } else {
                // Compresses once more at the chosen quality into a stream whose buffer can be
                // read directly, then decodes only its first size bytes.
                ExposedByteArrayOutputStream fos = new ExposedByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, options, fos);
                Bitmap bmap = BitmapFactory.decodeStream(new ByteArrayInputStream(fos.getBuffer(), 0, fos.size()), null, null);
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                return bmap;
            }
        }
    }

    /**
     * A URL with hash 12345 at 200 by 100 gives "12345size:200*100". Equal keys come only from
     * equal hashes and sizes.
     */
    public static String createImageKey(String imgUrl, int width, int height) {
        return new StringBuffer().append(imgUrl.hashCode()).append("size:").append(width).append("*").append(height).toString();
    }

    /**
     * The bounds are the screen width and twice that as height. When the width is unknown they
     * become 1080 by 2160.
     */
    public static Bitmap getCompressPhoto(Context context, String photoPath) {
        int i = UiUtil.getScreenWidthInPixels(context);
        if (i == 0) {
            i = 1080;
        }
        int maxWidth = i;
        Bitmap uesBitmap = getimage(photoPath, maxWidth, maxWidth << 1);
        return uesBitmap;
    }

    public static Bitmap getNetImage(byte[] imgBytes, float maxWidth, float maxHeight) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first decode reads only the dimensions, and the second decodes pixels with the
        // sample factor chosen between them.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, newOpts);
        newOpts.inJustDecodeBounds = false;
        int imgWidth = newOpts.outWidth;
        int imgHeight = newOpts.outHeight;
        int be = 1;
        // A 2000 by 1000 image with 500 by 500 bounds is landscape and too wide, so the factor is
        // 2000/500 = 4. Square images, and images that already fit their orientation's bound, fall
        // to the last branch. There an 800 by 800 image with 500 by 300 bounds gives 800/300 = 2.
        if (imgWidth > imgHeight && imgWidth > maxWidth) {
            be = (int) (imgWidth / maxWidth);
        } else if (imgWidth < imgHeight && imgHeight > maxHeight) {
            be = (int) (imgHeight / maxHeight);
        } else {
            float maxSide = maxWidth > maxHeight ? maxHeight : maxWidth;
            be = (int) (imgHeight / maxSide);
        }
        // A factor of 0, for an image smaller than the bounds or with unreadable dimensions, is
        // raised to 1, meaning no subsampling.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;
        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, newOpts);
    }

    /**
     * Applies the same sample-factor rules as getNetImage, but reads from a file path.
     */
    public static Bitmap getimage(String srcPath, float maxWidth, float maxHeight) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int imgWidth = newOpts.outWidth;
        int imgHeight = newOpts.outHeight;
        int be = 1;
        if (imgWidth > imgHeight && imgWidth > maxWidth) {
            be = (int) (imgWidth / maxWidth);
        } else if (imgWidth < imgHeight && imgHeight > maxHeight) {
            be = (int) (imgHeight / maxHeight);
        } else {
            float maxSide = maxWidth > maxHeight ? maxHeight : maxWidth;
            be = (int) (imgHeight / maxSide);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;
        Bitmap uesBitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return uesBitmap;
    }

    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // EXIF orientation 3 maps to 180 degrees, 6 to 90 and 8 to 270. Every other value,
            // including mirrored orientations, yields 0, as does a file whose EXIF cannot be read.
            switch (exifInterface.getAttributeInt("Orientation", 1)) {
                case 3:
                    degree = 180;
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0128");
        }
        return degree;
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Bitmap bitmap2;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            ExceptionUtil.printException(e, null);
        }
        // If rotation runs out of memory, the input comes back unrotated.
        if (resizedBitmap == null) {
            bitmap2 = bitmap;
        } else {
            bitmap2 = resizedBitmap;
        }
        // The identity check keeps the input alive when createBitmap handed back the same
        // instance. Otherwise the input is recycled and only the rotated copy survives.
        if (bitmap != bitmap2 && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bitmap2;
    }

    public static String savePhotoToSD(Bitmap bitmap, String photoPath, String saveDirPath) {
        if (bitmap == null) {
            return photoPath;
        }
        // without a target path the source file is replaced
        if (TextUtils.isEmpty(saveDirPath)) {
            if (TextUtils.isEmpty(photoPath)) {
                return photoPath;
            }
            saveDirPath = photoPath;
            try {
                new File(photoPath).delete();
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0129");
            }
        }
        FileOutputStream outputStream = null;
        try {
            // Returns the written path, or null if opening the stream or writing fails.
            outputStream = new FileOutputStream(saveDirPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            return saveDirPath;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0130");
            return null;
        } finally {
            // The stream is closed and the bitmap recycled on every path past the null check,
            // success or failure.
            FileUtil.closeStream(outputStream);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Encodes lossless PNG bytes as Base64. Only the first size bytes of the buffer are encoded,
     * since the buffer can be longer than the data written.
     */
    public static String convertIconToString2(Bitmap bm) {
        ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String encode = SdkBase64.encode(baos.getBuffer(), baos.size());
        return encode;
    }

    /**
     * Uses the same quality-lowering loop as compressImage2, but returns the final JPEG as Base64
     * and leaves the input bitmap unrecycled.
     */
    public static String convertIconToString2(Bitmap bmp, int photoMaxSizeKb) {
        if (bmp == null) {
            return null;
        }
        int options = 100;
        ProbeByteArrayOutputStream baos = new ProbeByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // lower the JPEG quality in steps of 10 until the size limit is met
        while (true) {
            long size = baos.size();
            if (size / 1024 > photoMaxSizeKb) {
                baos.reset();
                options -= 10;
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            } else {
                ExposedByteArrayOutputStream fos = new ExposedByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, options, fos);
                String encode = SdkBase64.encode(fos.getBuffer(), fos.size());
                return encode;
            }
        }
    }
}
