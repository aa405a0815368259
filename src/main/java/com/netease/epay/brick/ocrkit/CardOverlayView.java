/*
 * Supplies a card-shaped scan window for the overlay. It sizes and centres a card-proportioned
 * rectangle from the view size and orientation, draws short L-shaped marks at its corners, and
 * exposes the rectangle for mapping to the camera preview. The rectangle is rebuilt during each
 * draw, so the getters report the last drawn frame, or an all-zero rectangle before the first one.
 */
package com.netease.epay.brick.ocrkit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.netease.epay.brick.ocrkit.util.DisplayUtil;

public class CardOverlayView extends AbstractOverlayView {
    private RectF maskRect = new RectF();
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public CardOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int buildMaskPath(Path maskPath, int width, int height) {
        int maskWidth = 0;
        int maskHeight = 0;
        // Portrait takes 80% of the width with height width/1.6, so a width of 1000 gives an 800 x
        // 500 window. Landscape takes 80% of the height with width height/1.6. Any other
        // orientation value leaves both sizes at 0, giving an empty rectangle at the centre.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            maskWidth = (int) (width * 0.8f);
            maskHeight = (int) (maskWidth / 1.6f);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maskHeight = (int) (height * 0.8f);
            maskWidth = (int) (maskHeight / 1.6f);
        }

        // Right and bottom mirror these left and top margins to keep the window centred; for
        // example, a 1000 x 1600 view in portrait gives (100, 550, 900, 1050).
        int x = (width - maskWidth) / 2;
        int y = (height - maskHeight) / 2;

        // Draw mask rectangle
        maskRect.set(x, y, width - x, height - y);
        maskPath.addRoundRect(maskRect, 0f, 0f, Path.Direction.CW);
        return y;
    }

    @Override
    protected void drawCorners(Canvas canvas, Paint borderPaint, Path topLeftCornerPath, Path topRightCornerPath, Path bottomLeftCornerPath, Path bottomRightCornerPath) {
        // An empty rectangle gets no corner marks.
        if (null == maskRect || maskRect.isEmpty()) {
            return;
        }

        float left = maskRect.left;
        float top = maskRect.top;
        float right = maskRect.right;
        float bottom = maskRect.bottom;

        // Each mark runs 15dp along both edges from its corner.
        float length = DisplayUtil.dpToPx(getContext(), 15);

        topLeftCornerPath.moveTo(left, top + length);
        topLeftCornerPath.lineTo(left, top);
        topLeftCornerPath.lineTo(left + length, top);
        canvas.drawPath(topLeftCornerPath, borderPaint);

        topRightCornerPath.moveTo(right - length, top);
        topRightCornerPath.lineTo(right, top);
        topRightCornerPath.lineTo(right, top + length);
        canvas.drawPath(topRightCornerPath, borderPaint);

        bottomLeftCornerPath.moveTo(left, bottom - length);
        bottomLeftCornerPath.lineTo(left, bottom);
        bottomLeftCornerPath.lineTo(left + length, bottom);
        canvas.drawPath(bottomLeftCornerPath, borderPaint);

        bottomRightCornerPath.moveTo(right - length, bottom);
        bottomRightCornerPath.lineTo(right, bottom);
        bottomRightCornerPath.lineTo(right, bottom - length);
        canvas.drawPath(bottomRightCornerPath, borderPaint);

    }

    @Override
    public Rect getMaskBounds() {
        // Rounds the float bounds to whole pixels into a new Rect on each call.
        Rect rect = new Rect();
        maskRect.round(rect);
        return rect;
    }

    public float getRectBottomMarginTop() {
        if (null == maskRect || maskRect.isEmpty()) {
            // Until a non-empty mask has been drawn, the value comes from a dimension resource.
            return getContext().getResources().getDimension(OcrDimenRes.defaultRectBottom);
        } else {
            return maskRect.bottom;
        }
    }

    public void setOrientation(int orientation) {
        // Takes effect on the next draw, which invalidate schedules.
        this.orientation = orientation;
        invalidate();
    }
}
