/*
 * Holds the resource id of the kit's dialog style.
 */
package com.netease.epay.brick.ocrkit;

import com.netease.mkey.R;

/**
 * Styles of the kit.
 */
public final class OcrStyleRes {
    public static final int dialogTheme = R.style.ocrkit_dialog;
}
