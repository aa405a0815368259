/*
 * Process-wide analytics queue. append adds points under the class lock and calls flush once
 * flushSize points are pending; flush moves the whole queue into a batch and posts it on a
 * background thread. init must run first to set the address and create the HTTP client; otherwise
 * flush returns and points just accumulate.
 */
package com.netease.epay.sdk.base.datacoll;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LoghubUtil;
import com.netease.epay.sdk.datac.DCListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Batches data points and posts them to the analytics address (flushSize at a time, and on flush).
 * Without an address the points stay queued (at most MAX_KEPT of them).
 */
public class DataCollect {
    /**
     * The cap applies with or without an address: the 501st point pushes out the oldest.
     */
    private static final int MAX_KEPT = 500;
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");
    private static final List<DataPoint> pending = new ArrayList<>();
    private static String postUrl;
    private static int flushSize = 10;
    private static DCListener dcListener;
    private static OkHttpClient client;

    public static synchronized void init(Context context, String url, String hubKey, int size) {
        postUrl = url;
        // A size of zero or less keeps the previous flush size, which is 10 by default.
        if (size > 0) {
            flushSize = size;
        }
        // The client is created once and reused; later init calls only change the address and the
        // size.
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public static DCListener getDcListener() {
        return dcListener;
    }

    public static void setDcListener(DCListener listener) {
        dcListener = listener;
    }

    public static synchronized void append(DataPoint dataPoint) {
        if (dataPoint == null) {
            return;
        }
        pending.add(dataPoint);
        // At most one point can exceed the cap, so removing one leaves exactly MAX_KEPT.
        if (pending.size() > MAX_KEPT) {
            pending.remove(0);
        }
        // With flushSize 10, the tenth pending point triggers a post; without an address flush
        // returns at once, and every later append tries again.
        if (pending.size() >= flushSize) {
            flush();
        }
    }

    /**
     * Posts the queued points, when there is an address to post them to.
     */
    public static synchronized void flush() {
        if (TextUtils.isEmpty(postUrl) || client == null || pending.isEmpty()) {
            return;
        }
        // Copying and clearing happen under the lock, so points appended while the post runs go
        // into the next batch. A failed post is logged, and its batch is not re-queued.
        final List<DataPoint> batch = new ArrayList<>(pending);
        pending.clear();
        final String url = postUrl;
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder("[");
                for (DataPoint point : batch) {
                    // A length above 1 means an element already follows the opening bracket, so a
                    // comma goes before every point but the first.
                    if (sb.length() > 1) {
                        sb.append(',');
                    }
                    sb.append(LoghubUtil.buildData(point));
                }
                // The whole JSON array text is encrypted and sent as the body; the response is
                // only closed, never read.
                Request request = new Request.Builder().url(url).post(RequestBody.create(TEXT, LoghubUtil.buildEncryptedData(sb.append(']').toString()))).build();
                try {
                    Response response = client.newCall(request).execute();
                    response.close();
                } catch (Exception e) {
                    LogUtil.w("DataCollect", "upload failed: %s", e);
                }
            }
        });
    }

    /**
     * Sends what an earlier session left queued.
     */
    public static void uploadDiskDps() {
        flush();
    }
}
