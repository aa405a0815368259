/*
 * A ScrollView that intercepts its children's touches only when a gesture turns out to be
 * vertical, so children keep horizontal swipes. Each ACTION_DOWN resets the start point and
 * direction. The first move away from that point fixes the direction for the rest of the gesture.
 * Scroll changes are forwarded to an optional listener, and interception can be turned off
 * entirely.
 */
package com.netease.mkey.gamecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import app.image2.Logger;

public class VerticalScrollView extends ScrollView {
    /**
     * Down position of the current gesture, compared against later move events.
     */
    private float downX = -1, downY = -1;
    private boolean interceptLocked = false;

    // null until the gesture direction is known; true for a vertical gesture
    private Boolean verticalGesture = null;

    /**
     * When false, no touch is intercepted and children receive every event.
     */
    private boolean interceptionEnabled = true;


    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptionEnabled) {
            return false;
        }

        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // reset gesture state
            downX = ev.getX();
            downY = ev.getY();
            interceptLocked = false;
            verticalGesture = null;
        }

        // Once a gesture is known to be horizontal, every later event of that gesture is left to
        // the children.
        if (verticalGesture != null) {
            if (!verticalGesture) {
                return false;
            }
        }

        if (!interceptLocked && verticalGesture == null) {
            float curX = ev.getX();
            float curY = ev.getY();

            if (action == MotionEvent.ACTION_MOVE) {
                // A move that has not left the down point gives no direction yet, so the decision
                // waits for the next move.
                if (downX == curX && downY == curY) {
                    return false;
                }

                // Ties count as vertical. Example: down at (100, 100) and a move to (130, 110)
                // gives 30 > 10, so the gesture is horizontal. A move to (110, 130) is vertical
                // and is passed on.
                if (Math.abs(curX - downX) > Math.abs(curY - downY)) {
                    verticalGesture = false;
                    return false;
                }
                else {
                    verticalGesture = true;
                }
            }
        }

        Logger.log("intercepting");
        // Vertical and still undecided events, including the down event, reach ScrollView's own
        // logic, which needs the down event to track a later drag.
        return super.onInterceptTouchEvent(ev);
    }

    private VerticalScrollView.OnScrollChangedListener scrollListener;

    public interface OnScrollChangedListener {
        public void onScrollChanged2(VerticalScrollView view, int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is told after ScrollView has updated its own state, with the same new and
        // old offsets.
        if (scrollListener != null) scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
    }

    public void setInterceptionEneabled(boolean enabled) {
        interceptionEnabled = enabled;
    }


    public void setOnScrollChangedListener(VerticalScrollView.OnScrollChangedListener listener) {
        scrollListener = listener;
    }
}
