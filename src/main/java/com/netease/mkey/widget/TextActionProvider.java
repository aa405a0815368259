package com.netease.mkey.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

/**
 * Action bar item shown as a clickable text.
 */
public class TextActionProvider extends ActionProvider {
    private final TextView textView;

    public TextActionProvider(Context context) {
        super(context);
        textView = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(android.view.Gravity.CENTER);
    }

    @Override
    public View onCreateActionView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        textView.setOnClickListener(listener);
    }
}
