/*
 * OkHttp callback for one download, holding the values captured by FileDownloader.start. It runs
 * on an OkHttp thread and streams the response body into the target file. The result is then
 * posted to the listener on the given Looper: transport failures via FileDownloader$1$1, finished
 * or failed writes via FileDownloader$1$2. Nothing is posted when the listener is null.
 */
package com.netease.epay.sdk.base.network;

import android.os.Looper;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class FileDownloader$1 implements Callback {
        final FileDownloader downloader;
        final String url;
        final FileDownloader.DownloadListener listener;
        final Looper looper ;
        final File file;
        
        FileDownloader$1(FileDownloader downloader,String url,FileDownloader.DownloadListener listener,Looper looper ,File file){
            this.downloader = downloader;
            this.url = url;
            this.listener = listener;
            this.looper = looper;
            this.file = file;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            LogUtil.e("FileDownloader IOException " + url, e);
            if (listener != null) {
                UIDispatcher.runOnLooperThread(null, new FileDownloader$1$1(this, e), looper);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Buffer size comes from the downloader, which never sets it below 1024 bytes.
            byte[] buf = new byte[downloader.bufferSize];
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            int length;
            boolean success = false;
            Exception exception = null;
            try {
                // A non-2xx status closes the response and fails through the catch below, so the
                // listener gets a message such as "Unexpected HTTP code 404".
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected HTTP code " + response.code());
                }
                is = response.body().byteStream();
                // Opening the stream truncates any existing file. After a failed download the file
                // may be empty or partly written.
                fileOutputStream = new FileOutputStream(file);
                while ((length = is.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, length);
                }
                fileOutputStream.flush();
                // Forces the written bytes to storage before success is reported.
                fileOutputStream.getFD().sync();
                success = true;
            } catch (IOException e) {
                exception = e;
                ExceptionUtil.handleException(e, "EP0146");
                LogUtil.e("FileDownloader IOException " + url, e);
            } finally {
                // finally always closes both streams and posts the result once, whether the write
                // succeeded or failed.
                FileUtil.closeStream(fileOutputStream);
                FileUtil.closeStream(is);
                if (listener != null) {
                    UIDispatcher.runOnLooperThread(null, new FileDownloader$1$2(this, success, exception), looper);
                }
            }
        }
    }
