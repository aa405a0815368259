package com.netease.mkey.util;

import java.io.File;

/**
 * Written from its callers (log/sink): file path and delete helpers.
 */
public class FileUtils {
    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
