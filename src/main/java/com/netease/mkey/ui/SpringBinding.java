/*
 * Ties a view's scale to a spring that a value animator drives. Each animator frame moves the
 * spring's end value between 0.8 and 1, and each spring update copies the spring's current value
 * into the view's X and Y scale. The caller configures and starts the animator.
 */
package com.netease.mkey.ui;

import android.animation.ValueAnimator;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

/**
 * Written from its callers (no copy stands in the tree): a tapped view's bounce, a spring of the
 * given system on the view's scale that the animator pulls in and lets go.
 */
final class SpringBinding {
    ValueAnimator animator;

    static SpringBinding from(final View view, SpringSystem springSystem) {
        // Starting at 1 keeps the view at full size until the animator first moves the end value.
        final Spring spring = springSystem.createSpring().setCurrentValue(1);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring s) {
                view.setScaleX((float) s.getCurrentValue());
                view.setScaleY((float) s.getCurrentValue());
            }
        });
        SpringBinding binding = new SpringBinding();
        binding.animator = ValueAnimator.ofFloat(0.8f, 1f);
        // The animator only sets targets; the spring's own motion toward each target produces the
        // bounce.
        binding.animator.addUpdateListener(a -> spring.setEndValue((Float) a.getAnimatedValue()));
        return binding;
    }
}
