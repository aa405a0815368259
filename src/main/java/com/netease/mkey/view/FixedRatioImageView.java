/*
 * Sizes an image view from one side of its measure spec and a fixed aspect ratio (width over
 * height) read from attributes, ignoring the other side's spec and the spec modes.
 */
package com.netease.mkey.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.mkey.StyleableIds;

public class FixedRatioImageView extends ImageView {
    private float aspectRatio;
    /**
     * Mode 0 takes the width and derives the height; any other value takes the height and derives
     * the width.
     */
    private int ratioMode; // 0: width as base, otherwise: height as base

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.fixedRatioImageViewAttrs, 0, 0);
        try {
            ratioMode = a.getInteger(0, 0);
            aspectRatio = a.getFloat(1, 1f);
            // Ratios outside 0.01..100 fall back to 1, so the derived side stays within a
            // hundredfold of the base side.
            if (aspectRatio < 1e-2f || aspectRatio > 1e2f) {
                aspectRatio = 1f;
            }
        } finally {
            a.recycle();
        }
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.fixedRatioImageViewAttrs, 0, 0);
        try {
            ratioMode = a.getInteger(0, 0);
            aspectRatio = a.getFloat(1, 1f);
            if (aspectRatio < 1e-2f || aspectRatio > 1e2f) {
                aspectRatio = 1f;
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioMode == 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 with ratio 1.5 gives height 200; the result is truncated.
            int height = (int) (width / aspectRatio);
            setMeasuredDimension(width, height);
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example: height 200 with ratio 1.5 gives width 300.
            int width = (int) (height * aspectRatio);
            setMeasuredDimension(width, height);
        }
    }
}
