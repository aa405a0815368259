/*
 * Closes any number of closeables in order, skipping nulls and catching every exception, so one
 * failing close never stops the others.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import java.io.Closeable;

class IOUtils {

    static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
