/*
 * A ScrollView that takes over only mostly vertical gestures. On each gesture it remembers the
 * down point and decides, on the first move that actually changes position, whether the motion is
 * horizontal or vertical. From then on it intercepts only vertical gestures, leaving horizontal
 * drags to its children. Interception can be switched off entirely, and scroll changes are
 * forwarded to an optional ScrollListener.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.netease.ps.widget.Logger;

public class VerticalScrollView extends ScrollView {
	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
	  if (interceptionEnabled) {
	    int action = e.getActionMasked();
	    
	    if (action == MotionEvent.ACTION_DOWN) {
	      downX = e.getX();
	      downY = e.getY();
	      interceptLocked = false;
	      scrollDirection = null;
	    }
	    
	    // scrollDirection is null until decided, true for vertical and false for horizontal; once
	    // it is false, the rest of the gesture returns false.
	    if (scrollDirection == null || scrollDirection == true) {
	      if (!interceptLocked && scrollDirection == null) {
   	      float currentX = e.getX();
  	      float currentY = e.getY();

    	    if (action == MotionEvent.ACTION_MOVE) {
    	      if (downX == currentX && downY == currentY) {
    	        return false;
    	      }
    	      // For example, a move of 30 px across and 10 px down counts as horizontal.
    	      if (Math.abs(currentX - downX) > Math.abs(currentY - downY)) {
    	        scrollDirection = false;
 	            return false;
    	      }
    	      scrollDirection = true;
    	    }
	      }
	      
        Logger.log("intercepting");
	      return super.onInterceptTouchEvent(e);
	    }

	    return false;
	  }
	  return false;
	}
	
	public void setInterceptionEneabled(boolean enabled) {
	  interceptionEnabled = enabled;
	}
	
  public void setOnScrollChangedListener(ScrollListener listener) {
    scrollListener = listener;
  }
  
  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollListener != null) {
      scrollListener.onScrollChanged(this, l, t, oldl, oldt);
    }
  }
  
  private float downX = -1;
  private float downY = -1;
  private boolean interceptLocked = false;
  private Boolean scrollDirection = null;
  private boolean interceptionEnabled = true;
  private ScrollListener scrollListener;
}
