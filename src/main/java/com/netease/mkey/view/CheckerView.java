/*
 * Shows one of two drawables, read from the CheckerView styled attributes, depending on a checked
 * flag that only setChecked changes.
 */
package com.netease.mkey.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.mkey.StyleableIds;

/**
 * 一个自定义的复选框
 */

public class CheckerView extends ImageView {

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * Starts false, but no image is shown until setChecked is first called, because the
     * constructors only load the drawables.
     */
    private boolean checked = false;

    public CheckerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadDrawables(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.CheckerView, 0, 0);
        // Index 1 of the styled array supplies the checked image and index 0 the unchecked one.
        checkedDrawable = a.getDrawable(1);
        uncheckedDrawable = a.getDrawable(0);
        a.recycle();
    }

    public CheckerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 加载图片资源
        loadDrawables(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The image is swapped before the flag is stored; a drawable missing from the attributes is
     * null, which clears the image.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            setImageDrawable(checkedDrawable);
        } else {
            setImageDrawable(uncheckedDrawable);
        }
        this.checked = checked;
    }

}
