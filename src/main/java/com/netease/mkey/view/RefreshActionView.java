package com.netease.mkey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The refresh action of a web page's menu.
 */
public class RefreshActionView extends ImageView {
    public RefreshActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
