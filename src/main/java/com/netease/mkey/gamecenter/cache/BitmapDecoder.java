/*
 * Decodes image bytes in two passes and then fits the result into a box. BoundsReader decodes only
 * the header to learn the dimensions, calculateSampleSize turns them into an integer subsampling
 * factor, and the full decode reuses the same Options with that inSampleSize. scaleBitmap then
 * shrinks the decoded bitmap when both of its sides exceed the box. If the bytes cannot be
 * decoded, the result is null.
 */
package com.netease.mkey.gamecenter.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
	public static Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight) {
		return decodeBitmapScaled(data, maxWidth, maxHeight, true);
	}

	public static Bitmap decodeBitmapScaled(byte[] data, int maxWidth, int maxHeight, boolean scale) {
		BoundsReader bmr = new BoundsReader(data, 0, data.length);
		int sampleSize = calculateSampleSize(bmr.getWidth(), bmr.getHeight(), maxWidth, maxHeight);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bmr.buildDecodeOptions(sampleSize));
		bitmap = scaleBitmap(bitmap, maxWidth, maxHeight, scale);
		return bitmap;
	}

	public static class BoundsReader {
		private BitmapFactory.Options options;
		private int height;
		private int width;

		private BitmapFactory.Options createBoundsOptions() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			return options;
		}

		private void readBounds(BitmapFactory.Options options) {
			readBoundsInto(options, 0);
		}

		/**
		 * Keeps the Options from the bounds pass so buildDecodeOptions can reuse them for the full
		 * decode.
		 */
		private void readBoundsInto(BitmapFactory.Options options, int minimumSize) {
			this.height = options.outHeight;
			this.width = options.outWidth;
			String mime = options.outMimeType;
			this.options = options;
		}

		public BoundsReader(byte[] data, int offset, int length) {
			BitmapFactory.Options options = createBoundsOptions();
			BitmapFactory.decodeByteArray(data, offset, length, options);
			readBounds(options);
		}

		/**
		 * Must clear inJustDecodeBounds, otherwise the second decodeByteArray would again read
		 * only the bounds and return no bitmap; a null sampleSize keeps the default.
		 */
		public BitmapFactory.Options buildDecodeOptions(Integer sampleSize) {
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			if (sampleSize != null)
				options.inSampleSize = sampleSize;
			return options;
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}
	}

	/**
	 * The maximums must be positive once the image is larger than twice the box, or the ceiling
	 * division below divides by zero. Example: a 1000x500 image with a 200x200 box gives padding
	 * 400x400, xRatio (1000+399)/400 = 3 and yRatio (500+399)/400 = 2, so the sample size is 2.
	 * The smaller ratio is used, so one side may stay above twice the box.
	 */
	public static int calculateSampleSize(int width, int height, int max_width, int max_height) {
		// allow the decoded image to stay up to twice the requested size
		int paddingX = (int) (max_width * 2f);
		int paddingY = (int) (max_height * 2f);
		if (width <= paddingX && height <= paddingY)
			return 1;
		else {
			int xRatio = (width + paddingX - 1) / paddingX;
			int yRatio = (height + paddingY - 1) / paddingY;
			return Math.min(xRatio, yRatio);
		}
	}

	private static Bitmap scaleBitmap(Bitmap originalImage, int maxWidth, int maxHeight, boolean keepRatio) {
		if (originalImage == null)
			return null;
		int height = originalImage.getHeight();
		int width = originalImage.getWidth();

		// Scales only when both sides exceed the box; an image larger on one side alone is
		// returned unchanged.
		if (maxWidth < width && maxHeight < height) {
			try {
				Bitmap scaledBitmap = null;
				if (!keepRatio)
					scaledBitmap = Bitmap.createScaledBitmap(originalImage, maxWidth, maxHeight, true);
				else {
					// Example: an 800x400 image in a 300x300 box gives 300*800/400 = 600, which
					// exceeds 300, so the bitmap becomes 300 wide and 300*400/800 = 150 high. A
					// 400x800 image gives 150, so it becomes 150 wide and 300 high.
					int finalHeight = maxHeight * width / height;
					if (finalHeight > maxWidth) {
						int finalWidth = maxWidth * height / width;
						scaledBitmap = Bitmap.createScaledBitmap(originalImage, maxWidth, finalWidth, true);
						return scaledBitmap;
					} else {
						scaledBitmap = Bitmap.createScaledBitmap(originalImage, finalHeight, maxHeight, true);
						return scaledBitmap;
					}
				}
				return scaledBitmap;
			} catch (OutOfMemoryError e) {
				// On out-of-memory the unscaled decoded bitmap is returned rather than failing the
				// load.
				return originalImage;
			}
		}
		return originalImage;

	}
}
