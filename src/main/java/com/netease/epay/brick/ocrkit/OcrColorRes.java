/*
 * Maps the overlay's two colour names to resource ids of the host app's R class.
 */
package com.netease.epay.brick.ocrkit;

import com.netease.mkey.R;

/**
 * Colours of the overlay.
 */
public final class OcrColorRes {
    public static final int maskBackground = R.color.ocrkit_mask_background;
    public static final int cornerColor = R.color.ocrkit_corner;
}
