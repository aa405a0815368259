/*
 * Draws a red oval dot over a target view. It moves the target into a new FrameLayout placed at
 * the target's old index with its old layout params, then adds itself as the frame's last child so
 * it draws on top. The setters change one shared params object and apply it again, so position,
 * margin and size combine. The dot starts gone and 0 by 0, so it needs setBadgeSize and show
 * before it can be seen.
 */
package com.netease.mkey.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Written from its callers: a small dot drawn over a target view, hidden until show().
 * Positions 1 to 5 are top-left, top-right, bottom-left, bottom-right and centre; others sit
 * at the right, centred vertically.
 */
public class BadgeView extends View {
    /**
     * The array index equals the position, and index 0 also serves as the fallback.
     */
    private static final int[] GRAVITY = {Gravity.RIGHT | Gravity.CENTER_VERTICAL,
            Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};
    /**
     * Shared by every setter: each change is made on this object, which is then set again so the
     * frame lays the badge out anew.
     */
    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);

    public BadgeView(Context context, View target) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffe53935);
        setBackground(dot);
        setVisibility(GONE);
        // The target moves into a frame that takes its place, so the badge can lie over it.
        ViewGroup parent = (ViewGroup) target.getParent();
        // The target must already have a parent; the index is taken before removal so the frame
        // takes the target's exact place among its siblings.
        int index = parent.indexOfChild(target);
        FrameLayout frame = new FrameLayout(context);
        parent.removeView(target);
        // The frame takes over the target's layout params, so it sits in the parent where the
        // target sat and at the same size.
        parent.addView(frame, index, target.getLayoutParams());
        frame.addView(target);
        frame.addView(this, params);
        // Top-right by default.
        setBadgePosition(2);
    }

    public void setBadgePosition(int position) {
        // For example, 3 selects bottom-left, while 0, negative numbers and anything from 6 up
        // fall back to index 0.
        params.gravity = GRAVITY[position > 0 && position < GRAVITY.length ? position : 0];
        setLayoutParams(params);
    }

    public void setBadgeMargin(int margin) {
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
    }

    public void setBadgeSize(int size) {
        params.width = size;
        params.height = size;
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
