/*
 * Maps the overlay's hint text size and default rectangle bottom to dimension resource ids.
 */
package com.netease.epay.brick.ocrkit;

import com.netease.mkey.R;

/**
 * Sizes of the overlay.
 */
public final class OcrDimenRes {
    public static final int hintTextSize = R.dimen.ocrkit_hint_text_size;
    public static final int defaultRectBottom = R.dimen.ocrkit_default_rect_bottom;
}
