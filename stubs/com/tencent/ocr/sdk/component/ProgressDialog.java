// Stand-in for the Tencent OCR SDK (no registry serves it): a dialog with a progress bar that the page
// moves on by its step per request try, cancelable when a cancel listener is given.
package com.tencent.ocr.sdk.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

public class ProgressDialog extends Dialog {
    public final ProgressBar progressBar;
    public int progress, step = 100;

    public ProgressDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        setContentView(progressBar);
        setCancelable(onCancelListener != null);
        setOnCancelListener(onCancelListener);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setMaxRetryTimes(int times) {
        step = progressBar.getMax() / Math.max(1, times);
    }
}
