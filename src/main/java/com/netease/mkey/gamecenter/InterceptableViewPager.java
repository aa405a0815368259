/*
 * A looping ViewPager whose swiping can be switched off and whose touch interception an outside
 * listener can claim. With swiping off, it neither intercepts nor handles touches, so events stay
 * with its children or return unconsumed to its parent.
 */
package com.netease.mkey.gamecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.imbryk.viewpager.LoopViewPager;

public class InterceptableViewPager extends LoopViewPager {
    public InterceptableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the listener claim the event first; otherwise intercepts only while swiping is enabled
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null && touchListener.onInterceptTouch(ev)) {
            return true;
        }

        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Returning false while swiping is off leaves the event unconsumed, so the pager never pages
     * from it.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * The listener is asked before swipeEnabled is checked, so it can take events even while
     * swiping is disabled.
     */
    protected InterceptableViewPager.OnInterceptTouchListener touchListener;
    protected boolean swipeEnabled = true;

    public interface OnInterceptTouchListener {
        /**
         * intercept touch
         *
         * @param ev the motion event
         * @return true if event is handled
         */
        public boolean onInterceptTouch(MotionEvent ev);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        touchListener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
