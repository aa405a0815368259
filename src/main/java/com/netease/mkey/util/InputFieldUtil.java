/*
 * Plays one-shot property animations on a view through ObjectAnimator, changing scale, rotation or
 * horizontal offset. Each call starts its animation at once and returns without waiting. The
 * scale-in and bounce helpers pass their iterations and decrement to DampedInterpolator. Those
 * without an explicit duration run 300 ms per iteration.
 */
package com.netease.mkey.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class InputFieldUtil {
    /**
     * Shrinks both axes together from full size to zero, slowing toward the end. The view stays at
     * zero scale afterwards; scaleUp is the reverse.
     */
    public static void scaleDown(View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(v, "scaleY", 1, 0));
        animatorSet.start();
    }

    /**
     * Turns count full circles over interval milliseconds. For example, count 2 and interval 600
     * rotate from 0 to 720 degrees in 600 ms. The start value is fixed at 0, so a second call
     * restarts from 0.
     */
    public static void rotate(View v, int count, int interval) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", 0, 360.0F * count);
        animator.setDuration(interval);
        animator.start();
    }

    /**
     * Five steps play one after another, moving through 0, 10, -15, 10, -10 and 0 pixels. They
     * take 10, 30, 50, 60 and 65 ms, 215 ms in all, and the last step returns the view to 0.
     */
    public static void shake(View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator[] animators = new Animator[5];
        ObjectAnimator step1 = ObjectAnimator.ofFloat(v, "translationX", 0, 10);
        step1.setDuration(10);
        animators[0] = step1;
        ObjectAnimator step2 = ObjectAnimator.ofFloat(v, "translationX", 10, -15);
        step2.setDuration(30);
        animators[1] = step2;
        ObjectAnimator step3 = ObjectAnimator.ofFloat(v, "translationX", -15, 10);
        step3.setDuration(50);
        animators[2] = step3;
        ObjectAnimator step4 = ObjectAnimator.ofFloat(v, "translationX", 10, -10);
        step4.setDuration(60);
        animators[3] = step4;
        ObjectAnimator step5 = ObjectAnimator.ofFloat(v, "translationX", -10, 0);
        step5.setDuration(65);
        animators[4] = step5;
        animatorSet.playSequentially(animators);

        animatorSet.start();
    }

    public static void scaleUp(View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(v, "scaleY", 0, 1));
        animatorSet.start();
    }

    /**
     * Example: iterations 3 gives a 900 ms run from the from scale up to full size on both axes.
     */
    public static void scaleInStaggered(View view, float from, float decrement, int iterations) {
        AnimatorSet scaleInY = new AnimatorSet();
        scaleInY.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", from, 1),
                ObjectAnimator.ofFloat(view, "scaleY", from, 1));

        scaleInY.setInterpolator(new DampedInterpolator(iterations, decrement));
        scaleInY.setDuration(300 * iterations);
        scaleInY.start();
    }

    /**
     * Same as scaleInStaggered, but the caller picks the duration.
     */
    public static void scaleIn(View view, float from, float decrement, int iterations, long duration) {
        AnimatorSet scaleInY = new AnimatorSet();
        scaleInY.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", from, 1),
                ObjectAnimator.ofFloat(view, "scaleY", from, 1));
        scaleInY.setInterpolator(new DampedInterpolator(iterations, decrement));
        scaleInY.setDuration(duration);
        scaleInY.start();
    }

    public static void pulse(View v) {
        // Grows only the vertical scale from 0, with decrement .1 over 2 iterations, so 600 ms.
        bounceScaleY(v, 0, .1f, 2);
    }

    public static void bounceScaleY(View v, float from, float decrement, int iterations) {
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", from, 1);
            scaleY.setInterpolator(new DampedInterpolator(iterations, decrement));
            scaleY.setDuration(300 * iterations);
            scaleY.start();
    }
}
