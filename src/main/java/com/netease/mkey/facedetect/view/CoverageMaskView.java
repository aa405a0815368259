/*
 * Draws one filled circle centered in the view with its diameter equal to the width; the circle
 * stays invisible until a colour is set.
 */
package com.netease.mkey.facedetect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CoverageMaskView extends View {
    private Paint paint = new Paint();

    public CoverageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle((getRight() - getLeft()) / 2.f, (getBottom() - getTop()) / 2.f, getWidth() / 2.f, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setColorWithTransparency(int color) {
        // Keeps the RGB bits and forces the alpha to 0x20. For example, opaque red 0xFFFF0000
        // becomes 0x20FF0000, a faint red tint.
        paint.setColor((color & 0x00FFFFFF) | 0x20000000);
        invalidate();
    }
}
