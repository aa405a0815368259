/*
 * A horizontal ProgressBar, its style passed as the default style attribute, with its maximum
 * fixed at 100; only the XML constructor exists.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The thin bar that shows a web page's load progress (0 to 100).
 */
public class SwebProgressBar extends ProgressBar {

    public SwebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
