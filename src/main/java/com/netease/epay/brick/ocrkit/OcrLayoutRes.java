/*
 * Maps the scan screen's layout and the retry dialog's layout to resource ids of the host app's R
 * class.
 */
package com.netease.epay.brick.ocrkit;

import com.netease.mkey.R;

/**
 * Layouts of the kit.
 */
public final class OcrLayoutRes {
    public static final int bankCardActivity = R.layout.ocrkit_bank_card_activity;
    public static final int retryDialog = R.layout.ocrkit_retry_dialog;
}
