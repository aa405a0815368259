/*
 * Decodes images from a content URI, a file path or a byte array into bitmaps sized for a target
 * box. Each decode first reads only the bounds through BitmapInfo and picks a sample size from
 * them with calculateSampleSize. It then reuses the same options object for the full decode,
 * applies any stored rotation and shrinks the result with scaleBitmap. Rotation comes from the
 * media store for URIs and from EXIF for files, and is zero for byte arrays.
 */
package app.image2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	public static Bitmap decodeUri(ContentResolver resolver, Uri imageUri,
			int width, int height, boolean keepRatio) {
		BitmapInfo info = new BitmapInfo(resolver, imageUri);
		int sampleSize = calculateSampleSize(info.getWidth(), info.getHeight(),
				width, height);
		BitmapFactory.Options opts = info.applySampleSize(sampleSize);
		Bitmap bitmap;
		InputStream in = null;
		// A fresh stream is opened because the bounds pass in BitmapInfo read and closed its own
		// one.
		try {
			in = resolver.openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
		} catch (FileNotFoundException e) {
			Logger.logError(e);
			return null;
		} finally {
			closeQuietly(in);
		}
		// Rotation is applied before scaleBitmap, so the target box is matched against the rotated
		// width and height.
		if (info.getRotation() != 0) {
			Matrix matrix = new Matrix();
			matrix.preRotate(info.getRotation());
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, false);
		}
		return scaleBitmap(bitmap, width, height, keepRatio);
	}

	public static Bitmap decodeFile(String filePath, int width, int height,
			boolean keepRatio) {
		BitmapInfo info = new BitmapInfo(filePath);
		int sampleSize = calculateSampleSize(info.getWidth(), info.getHeight(),
				width, height);
		BitmapFactory.Options opts = info.applySampleSize(sampleSize);
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (info.getRotation() != 0) {
			Matrix matrix = new Matrix();
			matrix.preRotate(info.getRotation());
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, false);
		}
		return scaleBitmap(bitmap, width, height, keepRatio);
	}

	public static Bitmap decodeBytes(byte[] bytes, int width, int height) {
		return decodeBytesScaled(bytes, width, height, true);
	}

	public static Bitmap decodeBytesScaled(byte[] bytes, int width,
			int height, boolean keepRatio) {
		BitmapInfo info = new BitmapInfo(bytes, 0, bytes.length);
		int sampleSize = calculateSampleSize(info.getWidth(), info.getHeight(),
				width, height);
		BitmapFactory.Options opts = info.applySampleSize(sampleSize);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
				opts);
		return scaleBitmap(bitmap, width, height, keepRatio);
	}

	// 为了保证scaling的质量比较高，先记录大图
	// 允许1-2倍的误差
	public static int calculateSampleSize(int width, int height,
			int targetWidth, int targetHeight) {
		// The sample is chosen so the decode stays near twice the target, which leaves scaleBitmap
		// a larger image to shrink. Example: a 1000x600 image for a 100x100 target gives bounds of
		// 200x200, hr = 1199/200 = 5 and vr = 799/200 = 3, so 3 is returned. Taking the smaller
		// ratio keeps one side at or above its bound. Targets must be positive, since a zero bound
		// is divided by once the image exceeds it.
		float trueFactor = 2.0F;
		int maxWidth = (int) (targetWidth * trueFactor);
		int maxHeight = (int) (targetHeight * trueFactor);
		if (width > maxWidth || height > maxHeight) {
			int hr = (width + maxWidth - 1) / maxWidth;
			int vr = (height + maxHeight - 1) / maxHeight;
			int factor = Math.min(hr, vr);
			return factor;
		} else {
			return 1;
		}
	}

	public static int readOrientation(ContentResolver resolver, Uri queryUri) {
		String[] cols = { Images.ImageColumns.ORIENTATION };
		Cursor cursor = resolver.query(queryUri, cols, null, null, null);
		if (cursor == null) {
			return 0;
		}
		try {
			int totalCount = cursor.getCount();
			// Zero rows or several matching rows give no rotation rather than a guess.
			if (totalCount != 1) {
				return 0;
			}
			cursor.moveToFirst();
			int or = cursor.getInt(0);
			return or;
		} finally {
			cursor.close();
		}
	}

	public static int readExifOrientation(String fileName) {
		// Defaults to normal, so an unreadable file or one without the tag yields 0 degrees.
		int orientation = 1;
		try {
			ExifInterface exif = new ExifInterface(fileName);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
		}
		return orientationToDegrees(orientation);
	}

	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height,
			boolean keepRatio) {
		if (bitmap == null) {
			return null;
		}
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Only shrinks, and only when the bitmap is larger than the target on both sides; a bitmap
		// that fits on either side is returned as decoded.
		if (width < bitmapWidth && height < bitmapHeight) {
			// Running out of memory while scaling leaves the unscaled bitmap as the result.
			try {
				if (keepRatio) {
					// Fits the bitmap inside the box with integer math, keeping the ratio.
					// Example: 400x300 into 200x100 gives scaledWidth 133, so the result is
					// 133x100; into 100x200 it gives 266, which is too wide, so the result is
					// 100x75.
					int scaledWidth = bitmapWidth * height / bitmapHeight;
					if (scaledWidth > width) {
						int scaledHeight = bitmapHeight * width / bitmapWidth;
						bitmap = Bitmap.createScaledBitmap(bitmap, width,
								scaledHeight, true);
					} else {
						bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth,
								height, true);
					}
				} else {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height,
							true);
				}
			} catch (OutOfMemoryError ex) {
				// ignore
			}
		}
		return bitmap;
	}

	public static int orientationToDegrees(int orientation) {
		// Only the three pure rotations map to degrees; normal, mirrored, transposed and unknown
		// values all give 0.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Holds the bounds and rotation of one image and the options object that read them.
	 * applySampleSize turns that same object into the options for the real decode, so each
	 * instance serves one decode.
	 */
	public static class BitmapInfo {
		private BitmapFactory.Options options;
		private int height;
		private int width;
		private int rotation;

		public BitmapInfo(ContentResolver resolver, Uri imageUri) {
			BitmapFactory.Options opts = newBoundsOptions();
			InputStream in = null;
			try {
				in = resolver.openInputStream(imageUri);
				BitmapFactory.decodeStream(in, null, opts);
			} catch (FileNotFoundException e) {
				Logger.logError(e);
			} finally {
				closeQuietly(in);
			}
			storeInfo(opts, readOrientation(resolver, imageUri));
		}

		public BitmapInfo(String filePath) {
			BitmapFactory.Options opts = newBoundsOptions();
			BitmapFactory.decodeFile(filePath, opts);
			storeInfo(opts, readExifOrientation(filePath));
		}

		public BitmapInfo(byte[] bytes, int offset, int length) {
			BitmapFactory.Options opts = newBoundsOptions();
			BitmapFactory.decodeByteArray(bytes, offset, length, opts);
			readBounds(opts);
		}

		private BitmapFactory.Options newBoundsOptions() {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			return opts;
		}

		private void readBounds(BitmapFactory.Options opts) {
			storeInfo(opts, 0);
		}

		private void storeInfo(BitmapFactory.Options opts, int rotation) {
			height = opts.outHeight;
			width = opts.outWidth;
			String type = opts.outMimeType;
			this.rotation = rotation;
			this.options = opts;
		}

		public BitmapFactory.Options applySampleSize(Integer sampleSize) {
			BitmapFactory.Options opts = options;
			// Clearing the bounds-only flag is what makes the next decode return pixels; a null
			// sample size keeps the default.
			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;
			if (sampleSize != null) {
				opts.inSampleSize = sampleSize;
			}
			return options;
		}

		public int getHeight() {
			return height;
		}

		public int getRotation() {
			return rotation;
		}

		public int getWidth() {
			return width;
		}
	}
}
