/*
 * Compresses a sink's log file once it reaches the size limit, when flush is told to change files.
 */
package com.netease.mkey.log.sink;

import com.blankj.utilcode.util.ZipUtils;
import com.netease.mkey.log.Logger;
import app.io.file.FileUtils;

import java.io.File;

public class ZipLogSink extends LogSink {

    @Override
    void flush(boolean changeFiles) {
        if (changeFiles) {
            zipLogFile(fileName, maxFileSize, maxCacheSize);
            // Logged right after the zip is scheduled, while it may still be running.
            info("Log", "zip log success");
        }
    }

    /**
     * 压缩写文件逻辑：
     * log文件大小达到设定的大小时，则在后台压缩此log文件成zip，
     * 压缩完成后删除原来的log文件
     */
    public static synchronized void zipLogFile(final String logPath, final int maxFileSize, final int maxCacheSize) {
        File log = new File(logPath);
        //log文件没有达到需要压缩的size，则不进行压缩
        if (log.length() < maxFileSize) {
            return;
        }

        // Zipping runs on an RxJava io thread, and the original is deleted on the main thread only
        // after the zip succeeds, so a failed zip keeps the log file; the lock covers the size
        // check and scheduling, not the zip itself.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {
                long start = System.currentTimeMillis();
                // E.g. "/logs/common_<day>" becomes "/logs/common_<day><millis>.zip" beside the
                // original.
                String zipPath = logPath + System.currentTimeMillis() + ".zip";
                ZipUtils.zipFile(logPath, zipPath);
                Logger.info("Log",
                        "zip cache file done, cost " + (System.currentTimeMillis() - start));
                e.onNext(zipPath);
                e.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String zipPath) throws Exception {
                        FileUtils.deleteFile(new File(logPath));
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures go through Logger.info, which by default writes to logcat only.
                        Logger.info("Log", "zip cache file failed: " + throwable);
                    }
                });
    }
}
