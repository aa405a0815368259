/*
 * Extends ImageView to draw a progress overlay on top of the image. Each pass draws the image
 * first, then a rectangle that covers the top (100 - percent) share of the height, then a centered
 * "N%" label. The fill color, text color, text size and corner radii come from styled attributes,
 * with theme colors as defaults for the colors. setPer updates the percent and redraws, and the
 * hidden flag skips the overlay while leaving the image drawn.
 */
package com.netease.gl.glbase.ui.widget.load;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.glbase.ColorRes;
import com.netease.glbase.StyleableRes;

public class LoadingImgView extends ImageView {
    private Paint fillPaint;
    private int fillColor;
    private Paint textPaint;
    private float textSize;
    private int textColor;
    private Rect textBounds;
    private float fillHeight;
    private int percent;
    private RectF fillRect;
    private float cornerRadiusX;
    private float cornerRadiusY;
    private boolean hidden;

    public LoadingImgView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so only the attrs and the theme supply values.
        this(context, attrs, 0);
    }

    public LoadingImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        hidden = false;
        // The paints are created before readAttributes because it configures them and reads
        // textPaint's default text size.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();
        fillRect = new RectF();
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleableRes.LoadingImgView, defStyleAttr, 0);
        fillColor = typedArray.getColor(StyleableRes.LoadingImgView_fillColor, context.getResources().getColor(ColorRes.colorBackground));
        // With no attribute, the paint's current text size is kept.
        textSize = typedArray.getDimension(StyleableRes.LoadingImgView_textSize, textPaint.getTextSize());
        textColor = typedArray.getColor(StyleableRes.LoadingImgView_textColor, context.getResources().getColor(ColorRes.colorAccent));
        // Both radii default to 0.
        cornerRadiusX = typedArray.getDimension(StyleableRes.LoadingImgView_cornerRadiusX, 0);
        cornerRadiusY = typedArray.getDimension(StyleableRes.LoadingImgView_cornerRadiusY, 0);

        fillPaint.setColor(fillColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returns after super.onDraw, so the image is still drawn when the overlay is hidden.
        if (hidden) {
            return;
        }

        String text = String.valueOf(percent) + '%';
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Covers the unloaded share from the top. With height 200 and percent 30: 200 / 100 * 70 =
        // 140 px are covered and the bottom 60 px show.
        fillHeight = ((float) getHeight()) / 100 * (100 - percent);
        fillRect.left = 0;
        fillRect.top = 0;
        fillRect.bottom = fillHeight;
        fillRect.right = getWidth();

        if (percent != 0) {
            // Writes the field itself, so the x radius stays 0 for every later draw, even if
            // percent goes back to 0.
            cornerRadiusX = 0;
        }

        canvas.drawRoundRect(
                fillRect,  cornerRadiusX, cornerRadiusY,
                fillPaint
        );

        // Integer division centers the text. With width 100 and text width 31, x = 50 - 15 = 35.
        // The y value is a baseline, so adding half the text height puts the text around the
        // middle.
        canvas.drawText(text,
                getWidth() / 2 - textBounds.width() / 2,
                getHeight() / 2 + textBounds.height() / 2,
                textPaint);
    }

    public void setPer(int per) {
        // Expected in 0..100 so that fillHeight stays within the view.
        percent = per;
        invalidate();
    }
}
