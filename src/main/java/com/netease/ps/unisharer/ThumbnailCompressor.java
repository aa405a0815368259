/*
 * Encodes a bitmap as JPEG at falling quality until the output fits under a byte limit.
 */
package com.netease.ps.unisharer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ThumbnailCompressor {
	private static byte[] compressJpeg(Bitmap thumbnail, int quality) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
		return outStream.toByteArray();
	}
	
	/**
	 * Tries qualities 100 down to 30 in steps of 10 and returns the first output strictly smaller
	 * than limit. With limit 32768, outputs of 50000 bytes at 100 and 30000 at 90 return the 90
	 * result. Returns null if even quality 30 is too large.
	 */
	public static byte[] compressBelowLimit(Bitmap thumbnail, int limit) {
		final int[] qualities = {100, 90, 80, 70, 60, 50, 40, 30};
		for (int i = 0; i < 8; ++i) {
			byte[] data = compressJpeg(thumbnail, qualities[i]);
			if (data.length < limit) {
				return data;
			}
		}
		return null;
	}
}
