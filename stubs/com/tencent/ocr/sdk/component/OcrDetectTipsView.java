// Stand-in for the Tencent OCR SDK (no registry serves it): the camera page's tip line, in the text,
// colour and size the custom UI sets (-2 and 0: not set).
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class OcrDetectTipsView extends TextView {
    public OcrDetectTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowText(String text) {
        setText(text);
    }

    public void setShowBackground(boolean show) {
        setBackgroundColor(show ? 0x80000000 : Color.TRANSPARENT);
    }

    public void setShowIcon(boolean show) {
    }

    public void setShowTextColor(int color) {
        if (color != -2) setTextColor(color);
    }

    public void setShowTextSize(int size) {
        if (size > 0) setTextSize(size);
    }
}
