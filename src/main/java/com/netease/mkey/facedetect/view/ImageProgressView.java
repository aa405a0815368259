/*
 * Image view that draws a white circular progress ring over its image, with setPercent choosing
 * how much of the circle the ring covers.
 */
package com.netease.mkey.facedetect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.screen.ScreenUtil;

public class ImageProgressView extends AppCompatImageView {

    private Paint paint;
    private int strokeInset;
    private float percent;

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // The stroke width is also used as the inset of the arc's bounds, so the centered stroke
        // stays inside the view edges.
        strokeInset = ScreenUtil.dpToPx(3.0F);
        paint.setStrokeWidth(strokeInset);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc starts at -90 degrees (twelve o'clock) and sweeps clockwise by percent * 360, so
        // percent is a 0..1 fraction; 0.25 draws a quarter ring.
        canvas.drawArc(new RectF(strokeInset, strokeInset, getWidth() - strokeInset, getHeight() - strokeInset), -90, percent * 360, false, paint);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter is set on the ring paint as well, so tinting the image tints the ring too.
        paint.setColorFilter(cf);
        super.setColorFilter(cf);
    }

    public void setPercent(float p) {
        percent = p;
        invalidate();
    }
}
