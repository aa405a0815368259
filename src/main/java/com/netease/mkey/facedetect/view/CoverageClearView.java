/*
 * Punches a transparent hole in whatever the canvas already holds. Each draw clears either a
 * circle whose diameter is the view width or the whole view rectangle, depending on setCircle.
 */
package com.netease.mkey.facedetect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CoverageClearView extends View {
    private Paint paint = new Paint();
    private boolean circle;

    public CoverageClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // CLEAR mode erases pixels instead of painting them. Resetting the mode to null afterwards
        // keeps the paint from clearing when it is reused.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (circle) {
            canvas.drawCircle((getRight() - getLeft()) / 2.f, (getBottom() - getTop()) / 2.f, getWidth() / 2.f, paint);
        } else {
            canvas.drawRect(new Rect(0, 0, getRight(), getBottom()), paint);
        }
        paint.setXfermode(null);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        // postInvalidate schedules the redraw on the UI thread, so setCircle may be called from
        // another thread.
        postInvalidate();
    }
}
