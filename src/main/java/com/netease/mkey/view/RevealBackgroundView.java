package com.netease.mkey.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A circle that grows from a point until it covers the view; reports state 1 while it grows and 2
 * once it is done.
 */
public class RevealBackgroundView extends View {
    public interface OnStateChangeListener {
        void onStateChange(int backgroundState);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStateChangeListener listener;
    private int centerX;
    private int centerY;
    private float radius;

    public RevealBackgroundView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void startFromLocation(int[] location) {
        centerX = location[0];
        centerY = location[1];
        setState(1);
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(2);
            }
        });
        animator.start();
    }

    private void setState(int state) {
        if (listener != null) {
            listener.onStateChange(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
