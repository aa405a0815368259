/*
 * Prefetches images into a disk LRU cache opened through DiskCacheUtils. setUrls skips every URL
 * the cache already holds and queues the rest on one background thread. That thread downloads each
 * body into memory and writes it to the cache under its URL.
 */
package app.image.cache.loader;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.image2.DiskCacheUtils;

/**
 * Keeps the images of the given URLs in a disk cache of its own, fetching in the background each
 * one that the cache lacks.
 */
public class ImageDownloader {
    private final DiskLruCache cache;
    /**
     * A single thread, so downloads run one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ImageDownloader(Context context, String path, int version, long maxSize) {
        cache = DiskCacheUtils.openCache(context, path, version, maxSize);
    }

    public void setUrls(String[] urls) {
        for (final String url : urls) {
            // A null cache queues nothing. Membership is checked when a URL is queued, not when it
            // runs, so a URL passed twice before its download finishes is fetched twice.
            if (cache == null || DiskCacheUtils.contains(cache, url)) {
                continue;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        try (InputStream in = connection.getInputStream()) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                            DiskCacheUtils.writeObject(cache, url, out.toByteArray());
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        // A failed fetch writes nothing and is not retried; a later setUrls with
                        // the same URL queues it again.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
