/*
 * Reads files either to compute an MD5 hex digest, streamed in chunks, or to build a Base64
 * string, read whole into memory. It also returns a cache subfolder path and closes streams
 * without throwing. Both readers return null for a null file or anything that is not a regular
 * file. Each logs its failures under its own code and always closes its stream through
 * closeStream.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.util.Base64;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Files of the SDK: their MD5 and Base64, its own folders, and closing streams quietly.
 */
public class FileUtil {

    public static String getMd5(String path) {
        // A null path gives null before any File is made.
        return path == null ? null : getMd5(new File(path));
    }

    public static String getMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB at a time, so a large file is never held in memory whole.
            while ((read = in.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            // Uses DigestUtil's lowercase hex, so file digests and text digests have the same
            // form.
            return DigestUtil.toHexString2(md.digest());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0195");
            return null;
        } finally {
            closeStream(in);
        }
    }

    public static String fileToBase64(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is buffered, and the length is cast to int, so the file must fit in
            // one array.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            // read may return fewer bytes than asked for, so this loops until the array is full or
            // the stream ends.
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
            // NO_WRAP keeps the output on one line with no inserted newlines.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            ExceptionUtil.handleException(e, "EP0196");
            return null;
        } finally {
            closeStream(in);
        }
    }

    /**
     * The SDK's folder of this name in the app's cache (made when missing).
     */
    public static String getFilePath(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            // The path is returned even when mkdirs reports false.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                // A failing close is swallowed, so callers can use this in finally blocks without
                // a new exception.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
