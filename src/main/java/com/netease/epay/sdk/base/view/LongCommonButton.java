/*
 * A plain Button subclass with the two standard constructors; it adds no behaviour, so everything
 * else about it is set where it is used.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The SDK's wide confirm button at the foot of a page.
 */
@SuppressLint("AppCompatCustomView")
public class LongCommonButton extends Button {
    public LongCommonButton(Context context) {
        super(context);
    }

    public LongCommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
