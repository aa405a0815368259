/*
 * Downloads a URL into a directory with OkHttp on an AsyncTask, streaming in 8 KB chunks and
 * reporting progress and the result to an optional listener on the main thread. buildFileName
 * picks the target name: it guesses a name from the URL, can append .jpg, and makes the name
 * unique in the directory through uniqueFileName. A download succeeds only with HTTP 200, no IO
 * error, no cancellation, and a byte count equal to the announced length when a length is given.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.netease.mkey.storage.FileDirectories;
import com.netease.mkey.widget.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader2 {

    /**
     * Suffixes that buildFileName matches against the lower-cased file name.
     */
    private static String[] imageExtensions = new String[] {".jpg", ".png", ".jpeg", ".gif", ".bmp"};

    public static void downloadFile(final String url, final String downloadDirectory, final boolean defaultJpgExtension,
                                    final DownloadListener listener) {

        new AsyncTask<Void, Long, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Each download builds its own client.
                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.get();

                Call call = client.newCall(requestBuilder.build());
                Response response = null;
                try {
                    response = call.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                // Any code other than 200, including other 2xx codes, counts as failure.
                if (response.code() != 200) {
                    return false;
                }
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = response.body().byteStream();
                    byte[] bytes = new byte[8192];
                    long bytesRead = 0;
                    // size can be -1 when the length is unknown, and then the check below accepts
                    // any length.
                    long size = response.body().contentLength();
                    // Reports 0 before the first chunk.
                    publishProgress(0L,size);
                    // The name is resolved right before the file is opened, so uniqueFileName
                    // checks existing files at that moment.
                    File outFile = new File(downloadDirectory, buildFileName(url, downloadDirectory, defaultJpgExtension));
                    out = new FileOutputStream(outFile);
                    int n;
                    while ((n = in.read(bytes)) != -1) {
                        out.write(bytes, 0, n);
                        bytesRead += n;
                        publishProgress(bytesRead,size);
                        // Checked after each chunk is written, so a cancelled download stops with
                        // false after at most one more chunk.
                        if (isCancelled()) {
                            return false;
                        }
                    }
                    out.flush();
                    // When a length is announced, success requires exactly that number of bytes.
                    return size < 0 || bytesRead == size;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // A return in finally replaces the try block's result, so an IOException while
                    // closing turns a successful download into false.
                    try {
                        if (in != null)
                            in.close();
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {

                // The listener may be null; the result is then dropped.
                if(listener == null){
                    return;
                }

                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {

                if(listener == null){
                    return;
                }

                // Skips a size of 0 to avoid dividing by zero. Example: 4096 of 8192 bytes gives
                // 0.5; an unknown size of -1 gives a negative value.
                if((double)values[1].longValue() != 0)
                    listener.onProgress((float)values[0] / values[1]);
            }

        }.execute();
    }

    /**
     * Same as downloadFile, but names without an image extension get .jpg appended.
     */
    public static void downloadFileWithRename(final String url, final String downloadDirectory, final DownloadListener listener){
        downloadFile(url, downloadDirectory, true, listener);
    }

    /**
     * Returns fileName unchanged if no file with that name exists; otherwise tries name(1).ext
     * through name(99).ext. Example: if a.png exists and a(1).png does not, it returns a(1).png.
     */
    public static String uniqueFileName(String parentDirectoryPath, String fileName) {

        File file = new File(parentDirectoryPath, fileName);
        if(!file.exists())
            return fileName;

        int dotDex = fileName.lastIndexOf('.');
        String fileNameWithoutExtension = null;
        String fileExtension = null;
        // A dot at the start or end does not count as an extension separator, so .bashrc becomes
        // .bashrc(1).
        if(dotDex != -1 && dotDex != fileName.length() - 1 && dotDex != 0){
            fileNameWithoutExtension = fileName.substring(0, dotDex);
            fileExtension = fileName.substring(dotDex + 1);
        }else{
            fileNameWithoutExtension = fileName;
        }

        for(int i=1; i<100; i++) {
            if(fileExtension != null){
                file = new File(parentDirectoryPath, String.format("%s(%d).%s", fileNameWithoutExtension, i, fileExtension));
            }else{
                file = new File(parentDirectoryPath, String.format("%s(%d)", fileNameWithoutExtension, i));
            }
            if(!file.exists()){
                return file.getName();
            }
        }

        // If all 99 numbered names are taken, the original name is returned even though that file
        // exists.
        return fileName;
    }

    /**
     * Returns the downloads directory path from FileDirectories; the context argument is not read.
     */
    public static String getDownloadDirectory(Context context) {
        File file = new File(FileDirectories.getDownloadsDir());
        return file.getPath();
    }

    public static String buildFileName(String url, String downloadDirectory, boolean defaultJpgExtension){
        // Null content disposition and MIME type make the guess rely on the URL alone; if it
        // returns null, the MD5 hex of the URL is used.
        String fileName = URLUtil.guessFileName(url,null,null);

        if(fileName == null)
            fileName = CommonUtils.bytesToHex(CommonUtils.md5Digest(url));
        boolean matchImageExt = false;
        for (String ext : imageExtensions) {
            if (fileName.toLowerCase().endsWith(ext)) {
                matchImageExt = true;
            }
        }
        // Example: photo.webp with defaultJpgExtension true becomes photo.webp.jpg, because .webp
        // is not in the list.
        if (!matchImageExt && defaultJpgExtension) {
            return uniqueFileName(downloadDirectory, fileName + ".jpg");
        } else {
            return uniqueFileName(downloadDirectory, fileName);
        }
    }

    /**
     * Called from onProgressUpdate and onPostExecute, so callbacks arrive on the main thread.
     */
    public interface DownloadListener {
        void onProgress(float percent);

        void onFail();

        void onSuccess();
    }
}
