/*
 * Clears its own text when a touch is released over the right compound drawable; every other touch
 * goes to the normal EditText handling.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An input whose right-hand drawable (the clean-up icon) empties it when tapped.
 */
@SuppressLint("AppCompatCustomView")
public class CleanUpEditText extends EditText {
    public CleanUpEditText(Context context) {
        super(context);
    }

    public CleanUpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // Only a release inside the right edge strip counts. With width 300, right padding 12 and
        // icon width 40, any x at or above 248 clears the text, and returning true consumes the
        // event.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
