/*
 * Downloads URLs into files asynchronously through one OkHttpClient shared by all instances and
 * created lazily under the class lock. start enqueues a GET request, and FileDownloader$1 writes
 * the body to the file on an OkHttp thread. The result goes to the listener on the chosen Looper,
 * the main one by default. Each instance keeps only its buffer size, so one instance can run
 * several downloads at once.
 */
package com.netease.epay.sdk.base.network;

import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class FileDownloader {
    /**
     * Shared by every instance. It follows redirects and uses a 15-second connect timeout.
     */
    private static OkHttpClient httpClient;
    int bufferSize;

    /**
     * 新建一个下载器，同一时间内可用同一实例下载多个文件
     *
     * @param bufferSize 指定用于存放下载文件的缓冲区大小,如果传入值小于1KB则会默认1KB
     */
    public FileDownloader(int bufferSize) {
        if (httpClient == null) {
            synchronized (FileDownloader.class) {
                // Checked again inside the lock so concurrent constructors build only one client.
                if (httpClient == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.followRedirects(true);
                    clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
                    httpClient = clientBuilder.build();
                }
            }
        }
        this.bufferSize = bufferSize;
        // Small sizes are raised to 1024: 512 becomes 1024, while 4096 is kept.
        if (bufferSize < 1024) {
            this.bufferSize = 1024;
        }
    }


    /**
     * 开始下载,回调将在主线程执行
     *
     * @param url      下载地址
     * @param file     下载目标存储位置
     * @param listener 下载回调
     */
    public void start(String url, final File file, final DownloadListener listener) {
        start(url, file, listener, Looper.getMainLooper());
    }

    /**
     * 下载文件,回调在指定Looper的线程执行
     *
     * @param url      下载地址
     * @param file     下载目标存储位置
     * @param listener 下载回调
     * @param looper   回调目标线程的Looper，文件下载始终于子线程执行
     */
    public void start(String url, final File file, final DownloadListener listener, Looper looper) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();

        // Returns immediately; the download and the file write run on OkHttp's threads.
        httpClient.newCall(request).enqueue(new FileDownloader$1(this, url, listener, looper, file));
    }


    /**
     * 下载回调,运行于指定Looper的线程
     */
    public interface DownloadListener {
        void onSuccess(File file);

        void onFailed(String message);
    }
}
