/*
 * Draws a filled circle with a whole-number countdown in its centre, exposed through the
 * CountdownDisplay methods. Sizes, colors and the starting count come from XML attributes, which
 * each constructor reads through initFromAttributes before building the two paints. Callers drive
 * it with setProgress, which turns progress into the remaining count and redraws.
 */
package com.netease.epay.sdk.face.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.epay.sdk.face.R;

public class CircleTimeView extends View  implements CountdownDisplay {
    /** Default colors used when an attribute cannot be parsed.*/
    private static final int DEFAULT_CIRCLE_COLOR = Color.argb(235, 74, 138, 255);
    private static final int DEFAULT_TEXT_COLOR = Color.argb(255, 255, 255, 255);
    private static final int DEFAULT_RING_COLOR = Color.argb(0, 255, 255, 255);


    /**
     * Field initializers run after the View superclass constructor and before the constructor
     * bodies, so density is ready when readAttributes scales sizes with it.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private int maxTime=9;
    private int circleColor;
    private int textColor;
    private int reduceColor;
    private int startAngle = -90;
    private RectF bounds = new RectF();

    private float circleWidth = 7;
    private float textSize = 20;

    private String countdownText = "";

    /** Paint for drawing the filled circle. */
    private Paint circlePaint;
    /** Paint for drawing the digit*/
    private Paint textPaint;

    public CircleTimeView(Context context ){
        super(context);
        initFromAttributes(null, 0);

    }

    public CircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0);
    }

    public CircleTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs, defStyle);
    }
    private void readAttributes(TypedArray attrs){
        // Sizes are read as integers, scaled by density and truncated to whole pixels: width 7 at
        // density 2.75 gives 19.25, stored as 19.
        circleWidth = (int) (attrs.getInt(R.styleable.epaysdk_CircleTimeView_epaysdk_circle_width, 7) * density);

        maxTime = attrs.getInt(R.styleable.epaysdk_CircleTimeView_epaysdk_max_time, 9);

        textSize = (int) (attrs.getInt(R.styleable.epaysdk_CircleTimeView_epaysdk_text_size, 20) * density);

        // A color changes only when its attribute is present; if absent the field keeps its int
        // default 0, and the DEFAULT_ constants apply only to strings that fail to parse.
        String circleColorString = attrs.getString(R.styleable.epaysdk_CircleTimeView_epaysdk_circle_color);
        if (circleColorString != null) {
            try {
                circleColor = Color.parseColor(circleColorString);
            } catch (IllegalArgumentException e) {
                circleColor = DEFAULT_CIRCLE_COLOR;
            }
        }
        String textColorString = attrs.getString(R.styleable.epaysdk_CircleTimeView_epaysdk_text_color);
        if (textColorString != null) {
            try {
                textColor = Color.parseColor(textColorString);            } catch (IllegalArgumentException e) {
                textColor = DEFAULT_TEXT_COLOR;
            }
        }

        String reduceCircleColorString = attrs.getString(R.styleable.epaysdk_CircleTimeView_epaysdk_redus_color);
        if (reduceCircleColorString != null) {
            try {
                reduceColor = Color.parseColor(reduceCircleColorString);
            } catch (IllegalArgumentException e) {
                reduceColor = DEFAULT_RING_COLOR;
            }
        }


    }
    private void initFromAttributes(AttributeSet attrs, int defStyle){
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.epaysdk_CircleTimeView, defStyle, 0);
        readAttributes(a);
        // The paints copy colors and sizes at this point, so readAttributes must run first; later
        // changes to those fields do not reach the paints.
        initPaints();
        if (a != null) {
            a.recycle();
        }
    }


    private void initPaints(){
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStrokeWidth(circleWidth);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
    }


    private void updateBounds(){
        bounds.left = bounds.top = circleWidth;

        bounds.bottom = getHeight() - circleWidth;
        bounds.right = getWidth() - circleWidth;
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public int getMaxTime() {
        return maxTime;
    }


    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        updateBounds();
        // The radius is half the width, so the circle spans the view's width; the vertical centre
        // uses integer division of the height.
        canvas.drawCircle(getWidth()/2.0f, getHeight()/2, getWidth()/2.0f, circlePaint);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(countdownText , 0, countdownText.length(), textBounds);
        // Text starts left of centre by its width divided by 1.5, so a 30 px wide string starts 20
        // px left of centre; the baseline sits half the text height below the vertical centre.
        canvas.drawText(countdownText , getWidth() / 2.0f - textBounds.width() / (1.5f), getHeight() / 2 +textBounds.height()/2 , textPaint);

    }


    @Override
    public void setProgress(float progress) {
        // The remaining count is maxTime minus progress, truncated toward zero: maxTime 9 and
        // progress 2.4 give 6.6, shown as "6".
        countdownText =""+(int)(maxTime-progress);
        invalidate();
    }

    public void setTime(int time){
        // Only affects the next setProgress call; it neither redraws nor updates the current text.
        maxTime = time;
    }

}
