/*
 * Wraps one upload in a lazy Observable: nothing is sent until it is subscribed. Then the batch is
 * posted as a JSON array body, and the same LogUploader is emitted with its response code filled
 * in. Because fromCallable runs on the subscribing thread, the request runs on whatever scheduler
 * the subscriber chooses.
 */
package com.netease.mkey.log.client;

import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.util.HttpClient2;

import org.json.JSONArray;

import java.util.Collections;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Written from its callers (init/LogAppInitializer, log/dispatch/LogDispatcher): sends a batch of log lines to
 * the log server under the configured root (CoreStrings.getRootPrefix, this machine) and records its HTTP code.
 */
public class LogUploadFactory {
    private final HttpClient2 client;

    public LogUploadFactory(HttpClient2 client) {
        this.client = client;
    }

    public Observable<LogUploader> createObservable(final LogUploader uploader) {
        return Observable.fromCallable(new Callable<LogUploader>() {
            @Override
            public LogUploader call() throws Exception {
                // Each log line becomes one JSON string element, encoded as UTF-8.
                byte[] body = new JSONArray(uploader.logs).toString().getBytes("UTF-8");
                uploader.responseCode = client.executeRequest(HttpClient2.HTTP_POST, CoreStrings.getRootPrefix() + "log",
                        Collections.singletonMap("Content-Type", "application/json"), body, 10000, 10000).statusCode;
                return uploader;
            }
        });
    }
}
