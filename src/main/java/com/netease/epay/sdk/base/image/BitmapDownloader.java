/*
 * Downloads images over HTTP with one shared OkHttp client, decodes each scaled to an ImageSize,
 * stores it in BitmapCache and reports the result to listeners. A static map keyed by URL merges
 * concurrent requests: the first start for a URL issues the call, and later starts only add their
 * listener to it. When the call ends, the map entry is removed and each waiting listener gets
 * onSuccess or onFailed. The one exception is the issuing downloader's own listener once cancel()
 * has been called. active() clears that flag again.
 */
package com.netease.epay.sdk.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StatFs;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BitmapDownloader {
    private static final String CACHE_DIR = "/epaysdk/caches/img/";
    private static final String HTTP = "http";
    private static final int MAX_DISK_CACHE_SIZE = 52428800;
    private static final int MIN_DISK_CACHE_SIZE = 5242880;
    private static OkHttpClient client;
    /**
     * Maps each URL to the listeners waiting on its in-flight call. The entry exists only between
     * the first start and the end of that call.
     */
    private static Map<String, List<BitmapDownloadListener>> downloadingImages = new Hashtable();
    private final Context context;
    private Call nowCall;
    /**
     * Cancelling does not stop the network call. It only suppresses delivery to this instance's
     * own listener, and other waiting listeners are still notified.
     */
    private boolean isCanceled = false;
    /**
     * Holds the listener from the latest start. The cancel check compares each waiting listener
     * against this one.
     */
    private BitmapDownloadListener bitmapDownloadListener = null;

    @Keep
    public interface BitmapDownloadListener {
        void onFailed(String str);

        void onSuccess(String str, Bitmap bitmap);
    }

    /**
     * Builds the shared client once under a class lock. It retries failed connections and uses a
     * 10-second connect timeout.
     */
    public BitmapDownloader(Context context) {
        this.context = context;
        if (client == null) {
            synchronized (BitmapDownloader.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.retryOnConnectionFailure(true);
                    builder.connectTimeout(10L, TimeUnit.SECONDS);
                    client = builder.build();
                }
            }
        }
    }

    /**
     * Takes one fiftieth of the volume's total bytes and clamps it between 5 MB and 50 MB. A 32 GB
     * volume gives about 687 MB, which is cut to 52428800. A 128 MB volume gives about 2.7 MB,
     * which is raised to 5242880. If StatFs rejects the path, the result falls back to the
     * minimum.
     */
    private long calculateDiskCacheSize(File dir) {
        long size;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            int currVer = Build.VERSION.SDK_INT;
            size = (currVer < 18 ? statFs.getBlockCount() : statFs.getBlockCountLong()) * (currVer < 18 ? statFs.getBlockSize() : statFs.getBlockSizeLong()) / 50;
        } catch (IllegalArgumentException e) {
            ExceptionUtil.handleException(e, "EP0127");
            size = 5242880;
        }
        return Math.max(Math.min(size, 52428800L), 5242880L);
    }

    private File getPicDiskDir(Context context) {
        // Places the image directory under the application's cache directory and creates it if it
        // is absent.
        File dir = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public void active() {
        this.isCanceled = false;
    }

    public void cancel() {
        this.isCanceled = true;
    }

    public void start(final String fileUrl, BitmapDownloadListener bitmapDownloadListener, final ImageSize imageSize) {
        // fileUrl must not be null. The prefix check lets both http and https through, and any
        // other URL fails at once on the caller's thread.
        if (!fileUrl.startsWith(HTTP)) {
            bitmapDownloadListener.onFailed("FileUrl is not a http url:" + fileUrl);
            return;
        }
        // The listener is recorded before the merge check, so cancel() also applies when this call
        // only joins another download.
        this.bitmapDownloadListener = bitmapDownloadListener;
        // A download of the same url is already running: just wait for its result
        synchronized (downloadingImages) {
            List<BitmapDownloadListener> listeners = downloadingImages.get(fileUrl);
            // Joining an existing download is decided under the map lock, so two starts for one
            // URL cannot both issue a call. A listener that is already waiting is not added twice.
            if (listeners != null) {
                if (!listeners.contains(bitmapDownloadListener)) {
                    listeners.add(bitmapDownloadListener);
                    return;
                }
                return;
            }
            // The list is synchronized because listeners may be added from other threads while the
            // callback thread iterates it.
            List<BitmapDownloadListener> listeners2 = Collections.synchronizedList(new ArrayList());
            listeners2.add(bitmapDownloadListener);
            downloadingImages.put(fileUrl, listeners2);
        }
        Request.Builder builder = new Request.Builder();
        HttpClient.addExtraHeadInfo(builder, this.context);
        builder.url(fileUrl);
        Request request = builder.build();
        Call call = client.newCall(request);
        this.nowCall = call;
        // The callbacks run on an OkHttp worker thread, so listeners are invoked off the main
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call2, IOException e) {
                e.printStackTrace();
                // Removing the entry before notifying means a start made after this point begins a
                // fresh request instead of joining a finished one.
                List<BitmapDownloadListener> listeners3 = (List) BitmapDownloader.downloadingImages.remove(fileUrl);
                if (listeners3 != null) {
                    for (BitmapDownloadListener listener : listeners3) {
                        // the own listener of a cancelled downloader is not notified
                        if (BitmapDownloader.this.isCanceled && listener == BitmapDownloader.this.bitmapDownloadListener) {
                        } else {
                            listener.onFailed(e.getMessage());
                        }
                    }
                    listeners3.clear();
                }
            }

            @Override
            public void onResponse(Call call2, Response response) throws IOException {
                try {
                    byte[] responseBytes = response.body().bytes();
                    // Decodes with subsampling so the bitmap fits roughly within the requested
                    // width and height.
                    Bitmap bitmap = EpayBitmapUtil.getNetImage(responseBytes, imageSize.width, imageSize.height);
                    if (bitmap != null) {
                        // The cache key includes the size, so the same URL requested at different
                        // sizes is cached separately.
                        BitmapCache.get().set(EpayBitmapUtil.createImageKey(fileUrl, imageSize.width, imageSize.height), bitmap);
                        List<BitmapDownloadListener> listeners3 = (List) BitmapDownloader.downloadingImages.remove(fileUrl);
                        if (listeners3 != null) {
                            for (BitmapDownloadListener listener : listeners3) {
                                // the own listener of a cancelled downloader is not notified
                                if (BitmapDownloader.this.isCanceled && listener == BitmapDownloader.this.bitmapDownloadListener) {
                                } else {
                                    listener.onSuccess(fileUrl, bitmap);
                                }
                            }
                            listeners3.clear();
                            return;
                        }
                        return;
                    }
                    // An undecodable body is routed through onFailure, so waiting listeners get
                    // onFailed and the map entry is removed.
                    onFailure(call2, new IOException("Failed to decode bitmap."));
                } catch (Exception e) {
                    ExceptionUtil.handleException(e, "EP0126");
                    // Read or decode errors are reported under their own code, then surface to
                    // listeners as an IOException carrying the original message.
                    onFailure(call2, new IOException(e.getMessage()));
                }
            }
        });
    }
}
