/*
 * Callback that hands over a File once it is ready.
 */
package com.netease.glav.utils;

import java.io.File;

public interface FileCallback {
    void onFileReady(File file);
}
