/*
 * Keeps decoded bitmaps in one process-wide LRU cache whose limit is counted in bytes, not
 * entries: 20971520 bytes, or 20 MB. The single instance is built lazily with double-checked
 * locking. set refuses to keep a bitmap larger than the whole cache, and the downloader in this
 * package fills the cache through set.
 */
package com.netease.epay.sdk.base.image;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class BitmapCache {
    private static final int MAX_SIZE = 20971520;
    private static BitmapCache instance;
    final LruCache<String, Bitmap> cache;

    private BitmapCache(int size) {
        // LruCache rejects a maximum size of 0, so 0 is raised to 1.
        this.cache = new LruCache<String, Bitmap>(size == 0 ? 1 : size) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                if (bitmap != null) {
                    // Weighs each entry by its pixel memory, which is what makes the byte limit
                    // work. From API 19 it uses the allocation size, which can exceed the bytes
                    // the current dimensions need.
                    return Build.VERSION.SDK_INT >= 19 ? bitmap.getAllocationByteCount() : bitmap.getByteCount();
                }
                return super.sizeOf(key, bitmap);
            }
        };
    }

    public static BitmapCache get() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache(20971520);
                }
            }
        }
        return instance;
    }

    void clear() {
        this.cache.evictAll();
    }

    int maxSize() {
        return this.cache.maxSize();
    }

    void set(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }
        int bitmapSize = Build.VERSION.SDK_INT >= 19 ? bitmap.getAllocationByteCount() : bitmap.getByteCount();
        // An oversized bitmap is not stored, and any older bitmap under the same key is dropped so
        // a stale image cannot be served.
        if (bitmapSize > maxSize()) {
            this.cache.remove(key);
        } else {
            this.cache.put(key, bitmap);
        }
    }

    public Bitmap get(String key) {
        return this.cache.get(key);
    }
}
