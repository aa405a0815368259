/*
 * A Button with a helper that builds an outlined, rounded shape in a given colour.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The SDK's outlined button, coloured by its state.
 */
public class StrokeColorButton extends Button {
    public StrokeColorButton(Context context) {
        super(context);
    }

    public StrokeColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The button's shape in one state: outlined in the colour, with round corners.
     */
    public GradientDrawable getCustomDrawableAllRadius(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // The stroke is one dp rounded to pixels and the radius is six dp; at density 3 that is a
        // 3 px line and 18 px corners. Each call makes a new drawable, so colours never share an
        // instance.
        drawable.setStroke(Math.round(getResources().getDisplayMetrics().density), color);
        drawable.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        return drawable;
    }
}
