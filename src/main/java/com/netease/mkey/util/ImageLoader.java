/*
 * Wraps Universal Image Loader. init configures the library's global singleton with a disk cache
 * in the app cache directory, and the display helpers load a URI into an ImageView with memory and
 * disk caching. init must run first, because getCachePath uses appContext and both display calls
 * use the configured singleton.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoader {
    private static Context appContext;

    public static String getCachePath() {
        return StorageUtils.getCacheDirectory(appContext).getPath();
    }

    public static void init(Context context) {
        // Keeping the application context rather than the caller's avoids holding on to an
        // activity in a static field.
        appContext = context.getApplicationContext();

        File cacheDir = StorageUtils.getCacheDirectory(appContext);

        DiskCache diskCache;
        try {
            // An LRU disk cache capped at 20 MB (20971520 bytes) and 500 files, with file names
            // from an MD5 of the URI. If it cannot be opened, an unlimited cache in the same
            // directory is used.
            diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 20 * 1024 * 1024, 500);
        } catch (IOException e) {
            diskCache = new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir);
        }

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(appContext);
        config.threadPoolSize(3);
        config.threadPriority(10);
        // Keeps only one decoded size of each image in memory.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCache(diskCache);
        // LIFO loads the most recently requested image first, for example rows just scrolled into
        // view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    public static void display(ImageView imageView, String uri) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        // IN_SAMPLE_INT decodes with a whole-number subsample factor to fit the target size.
        b.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        b.cacheInMemory(true);
        b.cacheOnDisk(true);
        DisplayImageOptions options = b.build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public static void displayWithPlaceholder(ImageView imageView, String uri, Drawable placeholder) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        b.cacheInMemory(true);
        b.cacheOnDisk(true);
        // With a null placeholder, no loading image is set.
        if (placeholder != null) {
            b.showImageOnLoading(placeholder);
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, b.build());
    }
}
