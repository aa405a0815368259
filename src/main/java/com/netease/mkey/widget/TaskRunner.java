package com.netease.mkey.widget;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Written from its callers (no copy stands in the tree): the wallpaper screen's file copy and the
 * uri it hands to other apps.
 */
public class TaskRunner {
    public static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static Uri getUri(Context context, String path) {
        // Handed to other apps: since Android 7 a file:// uri leaving the app throws.
        return FileProvider.getUriForFile(context, "com.netease.mkey.fileprovider", new File(path));
    }
}
