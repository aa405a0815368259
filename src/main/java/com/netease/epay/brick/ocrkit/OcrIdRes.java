/*
 * Gathers the view ids the kit looks up: the scan screen's preview and overlay, and the retry
 * dialog's title, content and two buttons.
 */
package com.netease.epay.brick.ocrkit;

import com.netease.mkey.R;

/**
 * View ids of the kit's layouts.
 */
public final class OcrIdRes {
    public static final int previewView = R.id.ocrkit_preview;
    public static final int overlayView = R.id.ocrkit_overlay;
    public static final int dialogTitle = R.id.ocrkit_dialog_title;
    public static final int dialogContent = R.id.ocrkit_dialog_content;
    public static final int dialogCancelButton = R.id.ocrkit_dialog_cancel;
    public static final int dialogRetryButton = R.id.ocrkit_dialog_retry;
}
