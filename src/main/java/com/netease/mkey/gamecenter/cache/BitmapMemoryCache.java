/*
 * Holds bitmaps in an LRU cache whose budget is a fraction of the VM's maximum heap, measured in
 * kilobytes. sizeOf reports each bitmap's byte count rounded up to whole kilobytes, so entries are
 * evicted once their total passes the budget. The no-argument constructor uses a fraction of 0.2.
 */
package com.netease.mkey.gamecenter.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

public class BitmapMemoryCache {
	private androidx.collection.LruCache<String, Bitmap> cache;

	public BitmapMemoryCache() {
		this(0.2f);
	}

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	public void putBitmap(String key, Bitmap bm) {
		cache.put(key, bm);
	}

	public BitmapMemoryCache(float fraction) {
		// Fractions of 0.75 or more are rejected. Example: a 262144 KB heap limit with fraction
		// 0.2 gives a budget of 52428 KB.
		if (fraction >= 0.75) {
			throw new RuntimeException("Bitmap cache should never exceed 3/4 of available memory");
		}
		int kbytes = (int) (Runtime.getRuntime().maxMemory() / 1024L);
		int maxSize = (int) (kbytes * fraction);
		cache = new androidx.collection.LruCache<String, Bitmap>(maxSize) {
			@TargetApi(19)
			private int getBitmapByteCount(Bitmap value) {
				int out = 0;
				if (Build.VERSION.SDK_INT >= 19) {
					out = value.getAllocationByteCount();
				} else if (Build.VERSION.SDK_INT >= 12) {
					out = value.getByteCount();
				} else
					out = value.getRowBytes() * value.getHeight();
				return out;
			}

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Rounds up, so a 4000-byte bitmap counts as 4 KB and even a tiny one counts as 1.
				return (getBitmapByteCount(value) + 1023) / 1024;
			}
		};
	}
}
