package com.netease.mkey.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Written from its callers (no copy stands in the tree): the round display of the safety check,
 * whose text is the mark; tapping it runs the check again.
 */
public class ProgressWheel extends AppCompatTextView {
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextTypeface(Typeface typeface) {
        setTypeface(typeface);
    }
}
