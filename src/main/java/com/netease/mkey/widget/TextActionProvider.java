package com.netease.mkey.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

/**
 * A menu action shown as a line of text.
 */
public class TextActionProvider extends ActionProvider {
    private final TextView textView;

    public TextActionProvider(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setPadding(24, 0, 24, 0);
    }

    @Override
    public View onCreateActionView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        textView.setOnClickListener(listener);
    }
}
