/*
 * Callback that hands over a Bitmap once one has been produced.
 */
package com.netease.glav.utils;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
