// Stand-in for the Tencent OCR SDK (no registry serves it): the camera page's overlay, the card frame
// (centred, 85% of the width, a card's 1.586 ratio) with its tip text above it, in the colours the page
// sets; the whole view is the preview area the engine reads.
package com.tencent.ocr.sdk.component;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CameraMaskView extends View {
    public String tipsText = "";
    public final Paint tipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG), framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator focusAnimator;
    public boolean focusAnimating;
    public int maskViewType, detectState, frameStyle;

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipsPaint.setColor(Color.WHITE);
        tipsPaint.setTextSize(40);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    public void setMaskViewType(int type) {
        maskViewType = type;
    }

    public void updateDetectState(int state) {
        detectState = state;
    }

    public void setMaskTips(String tips) {
        tipsText = tips;
        invalidate();
    }

    public void setFrameStyle(Activity activity, int style) {
        frameStyle = style;
    }

    public Rect getCenterMarkRect() {
        int w = getWidth() * 85 / 100, h = (int) (w / 1.586f);
        return new Rect((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    public Rect getPreViewRect() {
        return getWidth() > 0 ? new Rect(0, 0, getWidth(), getHeight()) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getCenterMarkRect();
        canvas.drawRect(frame, framePaint);
        if (tipsText != null) {
            canvas.drawText(tipsText, frame.left, frame.top - 20, tipsPaint);
        }
    }
}
