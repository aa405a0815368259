/*
 * Draws a round progress indicator with three layers: an optional filled background circle, a
 * stroked ring sized to the view, and a pie wedge that starts at 12 o'clock. The wedge's sweep is
 * progress percent of a full turn. The constructor reads the styled attributes first and then
 * builds the paints from them, so initPaints depends on the fields readAttributes sets.
 * setProgress stores the value and invalidates the view, and onDraw turns it into an angle. The
 * ring and background follow the view's size, while the wedge uses the fixed radius attribute.
 */
package com.netease.gl.glbase.ui.widget.load;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.netease.glbase.ColorRes;
import com.netease.glbase.StyleableRes;

public class CircleProgressView extends View {
    /**
     * Resource ids used when no color attribute is given. The background id also decides in onDraw
     * whether the fill circle is drawn.
     */
    private static final int defaultBackgroundColor = ColorRes.colorText;
    private static final int defaultProgressColor = ColorRes.colorPrimary;

    /**
     * Chooses the wedge direction; the sign of the sweep angle follows it.
     */
    private boolean clockwise;
    private Paint ringPaint;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private int ringColor;
    private int backgroundColorRes;
    private int progressColorRes;
    private RectF arcBounds;
    private float radius;
    private float ringWidth;

    /**
     * Percent value; 0 to 100 maps to 0 to 360 degrees.
     */
    private float progress = 0f;

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleableRes.CircleProgressView, defStyleAttr, 0);

        clockwise = typedArray.getBoolean(StyleableRes.CircleProgressView_clockwise, true);
        // -1 marks a missing attribute, which is then replaced by the default resource id.
        backgroundColorRes = typedArray.getResourceId(StyleableRes.CircleProgressView_backgroundColor, -1);
        if (backgroundColorRes == -1) {
            backgroundColorRes = defaultBackgroundColor;
        }
        progressColorRes = typedArray.getResourceId(StyleableRes.CircleProgressView_progressColor, -1);
        if (progressColorRes == -1) {
            progressColorRes = defaultProgressColor;
        }
        // The default is passed straight to getDimension, so it is 12 raw pixels, not scaled by
        // density.
        radius = typedArray.getDimension(StyleableRes.CircleProgressView_radius, 3 * 4);
        // Without a ringColor attribute the ring paint gets color 0.
        ringColor = typedArray.getColor(StyleableRes.CircleProgressView_ringColor, 0);
        ringWidth = typedArray.getDimension(StyleableRes.CircleProgressView_ringWidth, 4 * 3);

        typedArray.recycle();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setColor(ContextCompat.getColor(getContext(), progressColorRes));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        // Allocated once and refilled on every draw, so onDraw creates no new objects.
        arcBounds = new RectF();

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Despite the names, xCenter and yCenter hold the full width and height; the true center
        // is half of each.
        int xCenter = getWidth();
        int yCenter = getHeight();
        // When there is no size yet, the view asks for a measure and draws nothing this frame.
        if (xCenter == 0 || yCenter == 0) {
            measure(0,0);
            return;
        }

        // Half the stroke is subtracted so the ring's outer edge meets the shorter side. For a
        // 100x60 view with ringWidth 12: 30 - 6 = 24.
        float finalRadius = Math.min(xCenter, yCenter) / 2f - ringWidth / 2f;

        // The background is filled only when a backgroundColor attribute named a resource other
        // than the default.
        if (backgroundColorRes != defaultBackgroundColor) {
            canvas.drawCircle(xCenter / 2f, yCenter / 2f, finalRadius, backgroundPaint);
        }

        canvas.drawCircle(xCenter / 2f, yCenter / 2f, finalRadius, ringPaint);

        // The wedge bounds use the radius attribute, not finalRadius, so the wedge can be smaller
        // or larger than the ring.
        arcBounds.left = xCenter / 2f - radius;
        arcBounds.right = xCenter / 2f + radius;
        arcBounds.top = yCenter / 2f - radius;
        arcBounds.bottom = yCenter / 2f + radius;

        // Progress 25 gives 90 degrees clockwise, or -90 when counterclockwise.
        final float sweepAngle = clockwise ? progress * 360f / 100f : progress * -360f / 100f;
        // The -90 start is the top of the circle, and useCenter true draws a filled slice instead
        // of an arc line.
        canvas.drawArc(arcBounds, -90f, sweepAngle, true, progressPaint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
