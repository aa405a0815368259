// Stand-in for the Tencent OCR SDK (no registry serves it): the message dialog's view (title, message,
// left and right buttons); settings the custom UI leaves unset (-2, no text) keep the defaults.
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonDialogView extends LinearLayout {
    public final TextView titleView, contentView;
    public final Button leftBtn, rightBtn;

    public CommonDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(titleView = new TextView(context));
        addView(contentView = new TextView(context));
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(leftBtn = new Button(context));
        buttons.addView(rightBtn = new Button(context));
        addView(buttons);
    }

    public void setMaxHeight(int maxHeight) {
        contentView.setMaxHeight(maxHeight);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setCommonBgLayoutColor(int color) {
        if (color != -2) setBackgroundColor(color);
    }

    public void setContextText(String text) {
        if (!TextUtils.isEmpty(text)) contentView.setText(text);
    }

    public void setMsg(String msg) {
        contentView.setText(msg);
    }

    public void setContextTextColor(int color) {
        if (color != -2) contentView.setTextColor(color);
    }

    public void setContextTextSize(int size) {
        if (size > 0) contentView.setTextSize(size);
    }

    public void setShowTitle(boolean show) {
        titleView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLeftTextColor(int color) {
        if (color != -2) leftBtn.setTextColor(color);
    }

    public void setRightTextColor(int color) {
        if (color != -2) rightBtn.setTextColor(color);
    }

    public void setLeftText(String text) {
        if (!TextUtils.isEmpty(text)) leftBtn.setText(text);
    }

    public void setRightText(String text) {
        if (!TextUtils.isEmpty(text)) rightBtn.setText(text);
    }
}
