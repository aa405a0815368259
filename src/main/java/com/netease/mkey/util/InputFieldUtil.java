package com.netease.mkey.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import g.j.a.a;
import g.j.a.c;
import g.j.a.i_2;

public class InputFieldUtil {
    public static void scaleDown(View v) {
        c animatorSet = new c();
        animatorSet.h(new DecelerateInterpolator());
        animatorSet.s(
                i_2.J(v, "scaleX", 1, 0),
                i_2.J(v, "scaleY", 1, 0));
        animatorSet.i();
    }

    /**
     * count is the number of full turns: 3 gives an end angle of 1080 degrees.
     */
    public static void rotate(View v, int count, int interval) {
        i_2 animator = i_2.J(v, "rotation", 0, 360.0F * count);
        animator.M(interval);
        animator.i();
    }

    /**
     * Five translationX segments, each starting where the previous one ends: 0, 10, -15, 10, -10
     * and back to 0. Their lengths are 10, 30, 50, 60 and 65.
     */
    public static void shake(View v) {
        c animatorSet = new c();
        a[] animators = new a[5];
        i_2 step1 = i_2.J(v, "translationX", 0, 10);
        step1.M(10);
        animators[0] = step1;
        i_2 step2 = i_2.J(v, "translationX", 10, -15);
        step2.M(30);
        animators[1] = step2;
        i_2 step3 = i_2.J(v, "translationX", -15, 10);
        step3.M(50);
        animators[2] = step3;
        i_2 step4 = i_2.J(v, "translationX", 10, -10);
        step4.M(60);
        animators[3] = step4;
        i_2 step5 = i_2.J(v, "translationX", -10, 0);
        step5.M(65);
        animators[4] = step5;
        animatorSet.r(animators);

        animatorSet.i();
    }

    public static void scaleUp(View v) {
        c animatorSet = new c();
        animatorSet.h(new AccelerateInterpolator());
        animatorSet.s(
                i_2.J(v, "scaleX", 0, 1),
                i_2.J(v, "scaleY", 0, 1));
        animatorSet.i();
    }

    /**
     * The length grows by 300 per iteration, so 3 iterations give 900.
     */
    public static void scaleInStaggered(View view, float from, float decrement, int iterations) {
        c scaleInY = new c();
        scaleInY.s(
                i_2.J(view, "scaleX", from, 1),
                i_2.J(view, "scaleY", from, 1));

        scaleInY.h(new DampedInterpolator(iterations, decrement));
        scaleInY.g(300 * iterations);
        scaleInY.i();
    }

    /**
     * Same as scaleInStaggered, except that the caller sets the length.
     */
    public static void scaleIn(View view, float from, float decrement, int iterations, long duration) {
        c scaleInY = new c();
        scaleInY.s(
                i_2.J(view, "scaleX", from, 1),
                i_2.J(view, "scaleY", from, 1));
        scaleInY.h(new DampedInterpolator(iterations, decrement));
        scaleInY.g(duration);
        scaleInY.i();
    }

    /**
     * Scales Y from 0 with a decrement of 0.1 over 2 iterations, for a length of 600.
     */
    public static void pulse(View v) {
        bounceScaleY(v, 0, .1f, 2);
    }

    /**
     * Uses 300 per iteration, as scaleInStaggered does.
     */
    public static void bounceScaleY(View v, float from, float decrement, int iterations) {
            i_2 scaleY = i_2.J(v, "scaleY", from, 1);
            scaleY.h(new DampedInterpolator(iterations, decrement));
            scaleY.M(300 * iterations);
            scaleY.i();
    }
}
