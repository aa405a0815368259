/*
 * Draws a circular progress ring with an icon in its center. onSizeChanged derives a square arc
 * rectangle and an icon rectangle from the view size, padding and stroke width, then configures
 * both stroke paints. onDraw paints a full background ring, then a clockwise progress arc starting
 * at the top, then the drawable picked by the current state. setProgress and setState only change
 * a field and request a redraw, so bounds and paint styles stay at their defaults until the first
 * size change.
 */
package com.netease.mkey.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.mkey.StyleableIds;

public class ProgressButton extends View {

    private int strokeWidth = 4, iconSize = 20;

    private int progressColor = Color.BLUE, backgroundColor = Color.GRAY;

    private Drawable stateOneDrawable;
    private Drawable stateZeroDrawable;
    private int state;

    private long maxProgress = 100;

    private int sweepAngle = 0;
    private RectF arcBounds = new RectF();
    private Rect iconBounds = new Rect();

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attribute indices: 0 and 1 are the state-one and state-zero icons, 2 the icon size, 3
        // the stroke width, 4 and 5 the progress and background colors, with defaults matching the
        // field initializers.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.ProgressButton, 0, 0);
        strokeWidth = a.getDimensionPixelSize(3, 4);
        iconSize = a.getDimensionPixelSize(2, 20);
        progressColor = a.getColor(4, Color.BLUE);
        backgroundColor = a.getColor(5, Color.GRAY);

        stateOneDrawable = a.getDrawable(0);
        stateZeroDrawable = a.getDrawable(1);

        a.recycle();
    }

    // Paint objects
    private Paint backgroundPaint = new Paint();
    private Paint progressPaint = new Paint();

    /**
     * 根据原布局大小，设置arc圆的边框大小
     */
    private void updateBounds(int width, int height) {
        // Calculate the bounds for the arc
        int availableWidth = width - this.getPaddingLeft() - this.getPaddingRight() - strokeWidth;
        // The stroke width is subtracted because a stroke is drawn centered on the arc path, so
        // half of it would otherwise spill outside the view.
        int availableHeight = height - this.getPaddingTop() - this.getPaddingBottom() - strokeWidth;

        // Choose the smallest dimension to ensure the progress bar is a circle
        int size = Math.min(availableWidth, availableHeight);

        // Centers the square in the leftover space and adds back half a stroke; e.g. 100x80 with
        // no padding and stroke 4 gives 96x76 available, size 76, left 12, top 2, so the arc spans
        // 12..88 by 2..78.
        int paddingLeft = this.getPaddingLeft() + (availableWidth - size + strokeWidth) / 2;
        int paddingTop = this.getPaddingTop() + (availableHeight - size + strokeWidth) / 2;

        arcBounds.left = paddingLeft;
        arcBounds.top = paddingTop;
        arcBounds.right = paddingLeft + size;
        arcBounds.bottom = paddingTop + size;
        // With iconSize 20 in that example the icon sits at 40..60 by 30..50, centered in the
        // ring.
        iconBounds.left = (int) (arcBounds.left + (size - iconSize) / 2);
        iconBounds.top = (int) (arcBounds.top + (size - iconSize) / 2);
        iconBounds.right = iconBounds.left + iconSize;
        iconBounds.bottom = iconBounds.top + iconSize;

        if (stateOneDrawable != null)
            stateOneDrawable.setBounds(iconBounds);
        if (stateZeroDrawable != null)
            stateZeroDrawable.setBounds(iconBounds);
    }

    private void initPaints() {
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 参数逻辑：
     * oval :指定圆弧的外轮廓矩形区域。
     * startAngle: 圆弧起始角度
     * sweepAngle: 圆弧扫过的角度，顺时针方向为正，逆时针方向为负
     * useCenter:
     *          如果为True时，在绘制圆弧时将圆心包括在内，通常用来绘制扇形；
     *          如果为False时，不包含圆心，通常用来绘制圆弧。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the background arc
        canvas.drawArc(arcBounds, 360, 360, false, backgroundPaint);

        // Draw the progress arc
        canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);

        // Only states 0 and 1 show an icon; any other value draws the rings alone.
        if (state == 0) {
            if (stateZeroDrawable != null)
                stateZeroDrawable.draw(canvas);
        } else if (state == 1) {
            if (stateOneDrawable != null)
                stateOneDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        updateBounds(width, height);

        initPaints();
    }

    /**
     * Does not redraw; the new maximum takes effect on the next setProgress.
     */
    public void setMaxProgress(long max) {
        this.maxProgress = max;
    }

    /**
     * Maps progress linearly to degrees, e.g. 25 of 100 gives 90, a quarter ring; progress above
     * the maximum gives more than 360, which drawArc draws as a full ring.
     */
    public void setProgress(long progress) {
        // Calculate the sweep angle based on the progress value
        sweepAngle = (int) ((float) progress / maxProgress * 360f);

        // Redraw the view
        invalidate();
    }

    public void setState(int state) {
        this.state = state;

        invalidate();
    }
}
