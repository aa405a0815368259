/*
 * Builds a compound view by inflating its own layout into itself, then reads two styled
 * attributes: the first sets the icon child's width and height as one square size, the second sets
 * the label's text size.
 */
package com.netease.mkey.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.StyleableIds;

public class BottomInfoIcon extends LinearLayout {
    public BottomInfoIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bottom_info_icon, this, true);

        View drawable = findViewById(R.id.hint_icon_drawable);
        TextView textView = (TextView) findViewById(R.id.hint_icon_ref_text);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.BottomInfoIcon, 0, 0);

        // Attribute index 0 is the icon's side length in pixels, defaulting to 100; the same value
        // is used for width and height, so the icon is always square.
        float width = ta.getDimension(0, 100);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, (int) width);
        params.gravity = Gravity.CENTER_VERTICAL;
        drawable.setLayoutParams(params);

        // Index 1 is also a pixel dimension from getDimension, so the unit must be
        // COMPLEX_UNIT_PX; any other unit would scale the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(1, 100));

        // Recycling has to come after both reads, because the array must not be used once it is
        // recycled.
        ta.recycle();
    }
}
