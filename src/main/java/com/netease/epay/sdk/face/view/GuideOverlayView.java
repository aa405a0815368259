/*
 * Holds the guide rect by reference; the screen size only sets the minimum size. onDraw paints
 * four dim bands around the guide, then the sample picture stretched to the guide's bounds, then a
 * 4 px white border on top.
 */
package com.netease.epay.sdk.face.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The ID-card scanner's overlay: the preview dimmed outside the guide frame, the frame's border, and a
 * sample picture of the card side inside it.
 */
public class GuideOverlayView extends View {
    private final Rect guide;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable sample;

    public GuideOverlayView(Context context, Rect guide, int screenWidth, int screenHeight, int samplePic) {
        super(context);
        this.guide = guide;
        // A samplePic of 0 means no picture, so nothing is drawn inside the frame.
        sample = samplePic != 0 ? context.getResources().getDrawable(samplePic) : null;
        setMinimumWidth(screenWidth);
        setMinimumHeight(screenHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The top and bottom bands span the full width and the side bands cover only the guide's
        // height, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), guide.top, paint);
        canvas.drawRect(0, guide.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, guide.top, guide.left, guide.bottom, paint);
        canvas.drawRect(guide.right, guide.top, getWidth(), guide.bottom, paint);
        if (sample != null) {
            sample.setBounds(guide);
            sample.draw(canvas);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(guide, paint);
    }
}
