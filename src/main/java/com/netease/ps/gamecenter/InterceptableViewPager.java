/*
 * Lets an outside TouchInterceptor claim touch events first: when one is set and its
 * shouldIntercept returns true, the pager intercepts; otherwise the decision falls to the
 * superclass.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptableViewPager extends com.b.a.c_2 {
  public InterceptableViewPager(Context context) {
    super(context);
  }

  public InterceptableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return (touchListener != null && touchListener.shouldIntercept(ev))
        ? true
        : super.onInterceptTouchEvent(ev);
  }

  public void setOnInterceptTouchListener(TouchInterceptor listener) {
    touchListener = listener;
  }

  protected TouchInterceptor touchListener;
}
