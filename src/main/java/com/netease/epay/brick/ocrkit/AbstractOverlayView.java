/*
 * Draws a camera-scan overlay. A solid colour fills everything outside a mask shape, the mask
 * outline and corner marks are stroked on top, and up to two centred hint lines are drawn above
 * the mask. Subclasses supply the geometry: buildMaskPath fills the shared mask path and returns
 * the mask's top Y, and drawCorners builds and draws the four corner paths. onDraw calls them in
 * that order on every frame, so drawCorners may rely on state set by buildMaskPath.
 */
package com.netease.epay.brick.ocrkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.epay.brick.ocrkit.util.DisplayUtil;

public abstract class AbstractOverlayView extends View {
    private int backgroundColor;
    private Paint strokePaint;
    private Paint backgroundPaint;
    private Paint textPaint;

    /**
     * These paths are reused across frames, and onDraw resets them before each redraw because
     * subclasses append segments that would otherwise pile up.
     */
    private Path maskPath = new Path();
    private Path topLeftCornerPath = new Path();
    private Path topRightCornerPath = new Path();
    private Path bottomLeftCornerPath = new Path();
    private Path bottomRightCornerPath = new Path();

    private Paint borderPaint;
    private String topText = null, bottomText = null;

    private float textLineHeight;
    private int textSpacing = 15;


    public AbstractOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AbstractOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundColor = Color.BLACK;

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStrokeWidth(2);

        backgroundColor = getResources().getColor(OcrColorRes.maskBackground);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(OcrColorRes.cornerColor));
        borderPaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 3));
        borderPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(OcrDimenRes.hintTextSize));

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // ascent is negative, so this is the full line height; for example, ascent -30, descent 8
        // and leading 0 give 38.
        textLineHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
    }

    private Paint getBackgroundPaint() {
        if (null != backgroundPaint) {
            return backgroundPaint;
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.clearShadowLayer();
        backgroundPaint.setStyle(Paint.Style.FILL);

        backgroundPaint.setColor(backgroundColor);
        return backgroundPaint;
    }

    /**
     * Mask rectangle in view pixel coordinates, for callers that need the scan area outside of
     * drawing.
     */
    public abstract Rect getMaskBounds();

    public void setTexts(String top, String bottom) {
        this.topText = top;
        this.bottomText = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Save and restore scope the clip so that only the background fill is limited to the area
        // outside the mask; the outline, corners and text drawn after restore are not clipped.
        canvas.save();
        maskPath.reset();
        topLeftCornerPath.reset();
        topRightCornerPath.reset();
        bottomLeftCornerPath.reset();
        bottomRightCornerPath.reset();
        int maskY = buildMaskPath(maskPath, getWidth(), getHeight());
        // clipOutPath exists from API 26; older releases get the same outside-only clip through
        // the DIFFERENCE region op.
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutPath(maskPath);
        } else {
            canvas.clipPath(maskPath, Region.Op.DIFFERENCE);
        }

        canvas.drawColor(backgroundColor);
        canvas.restore();

        canvas.drawPath(maskPath, strokePaint);
        drawCorners(canvas, borderPaint, topLeftCornerPath, topRightCornerPath, bottomLeftCornerPath, bottomRightCornerPath);

        // y stays 0 unless the bottom line is drawn, and the top line tests y > 0 to decide
        // whether to stack above it.
        float y = 0f;
        if (!TextUtils.isEmpty(bottomText)) {
            float bottomWidth = textPaint.measureText(bottomText);
            float x = (getWidth() - bottomWidth) / 2;
            // The baseline sits one line height above the mask top. With maskY 400 and
            // textLineHeight 38, the bottom line goes at 362 and a top line at 362 - 15 - 38 =
            // 309; with no bottom text, the top line takes 362.
            y = (maskY - textLineHeight);
            canvas.drawText(bottomText, x, y, textPaint);
        }
        if (!TextUtils.isEmpty(topText)) {
            float topWidth = textPaint.measureText(topText);
            float x = (getWidth() - topWidth) / 2;
            if (y > 0) {
                y = y - textSpacing - textLineHeight;
            } else {
                y = (maskY - textLineHeight);
            }
            canvas.drawText(topText, x, y, textPaint);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so the view's own background is left alone and the colour only
        // fills the area outside the mask.
        backgroundColor = color;
        invalidate();
    }


    /**
     * Only the thin mask outline changes; the corner marks keep borderPaint's colour.
     */
    public void setMaskPathColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }
//返回矩形最上方处Y坐标
    protected abstract int buildMaskPath(Path maskPath, int width, int height);

    /**
     * Called after buildMaskPath in the same frame, with the four corner paths already reset.
     */
    protected abstract void drawCorners(Canvas canvas, Paint borderPaint, Path topLeftCornerPath, Path topRightCornerPath, Path bottomLeftCornerPath, Path bottomRightCornerPath);
}
