/*
 * Keeps bitmaps in memory keyed by path, in an LRU cache. Its capacity is a fraction of the heap
 * limit, and both the capacity and each entry are counted in kilobytes.
 */
package app.image2;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import android.util.LruCache;

public class BitmapCache2 {
    private LruCache<String, Bitmap> cache;

    public BitmapCache2() {
        this(0.2f);
    }

    public BitmapCache2(float portionOfAvailableMemory) {
        // Fractions of 0.75 or more are refused. The no-argument constructor uses 0.2.
        if (portionOfAvailableMemory >= 0.75) {
            throw new RuntimeException("Bitmap cache should never exceed 3/4 of available memory");
        }

        // The limit is in KB so it fits an int. With a 256 MB heap and 0.2, it is 262144 * 0.2,
        // about 52428 KB.
        int cacheMemoryLimit = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int currentCacheSize = (int) (cacheMemoryLimit * portionOfAvailableMemory);

        cache = new LruCache<String, Bitmap>(currentCacheSize) {
            @TargetApi(19)
            private int byteCountOf(Bitmap bitmap) {
                int result;
                if (Build.VERSION.SDK_INT >= 19) {
                    result = bitmap.getAllocationByteCount();

                } else if (Build.VERSION.SDK_INT >= 12) {
                    result = bitmap.getByteCount();
                } else {
                    result = bitmap.getRowBytes() * bitmap.getHeight();
                }
                return result;
            }

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Rounds up to whole kilobytes to match the unit of the limit. For example, 1025
                // bytes count as 2 KB.
                return (byteCountOf(bitmap) + 1023) / 1024;
            }
        };
    }

    public Bitmap getBitmap(String path) {
        return cache.get(path);
    }

    public void putBitmap(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
