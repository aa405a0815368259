/*
 * Builds a video file path by appending the local timestamp and .mp4 to the video directory path,
 * with no separator added, so the directory string must already end with one. Two calls in the
 * same second give the same path.
 */
package com.netease.mkey.util;

import com.netease.mkey.storage.FileDirectories;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoFileNamer {
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());

    public static String buildVideoFilePath() {
        String dir = FileDirectories.getVideoDir();
        String prefix = dateFormat.format(new Date());
        return dir + prefix + ".mp4";
    }
}
