// Stand-in for the Tencent OCR SDK (no registry serves it): a dialog with a progress bar, cancelable
// when a cancel listener is given.
package com.tencent.ocr.sdk.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

public class ProgressDialog extends Dialog {
    private final ProgressBar bar;

    public ProgressDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {
        super(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        setContentView(bar);
        setCancelable(onCancelListener != null);
        setOnCancelListener(onCancelListener);
    }

    public void setMax(int max) {
        bar.setMax(max);
    }
}
