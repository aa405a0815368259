// Stand-in for the Tencent OCR SDK (no registry serves it): a spinner with its text.
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends LinearLayout {
    private final TextView textView;

    public LoadingView(Context context) {
        super(context);
        addView(new ProgressBar(context));
        addView(textView = new TextView(context));
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }
}
