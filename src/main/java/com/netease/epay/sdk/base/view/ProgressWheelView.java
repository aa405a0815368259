/*
 * A ProgressBar forced into indeterminate mode in both constructors, so it animates without a
 * progress value whatever the XML says.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The SDK's spinning loading wheel.
 */
public class ProgressWheelView extends ProgressBar {
    public ProgressWheelView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
