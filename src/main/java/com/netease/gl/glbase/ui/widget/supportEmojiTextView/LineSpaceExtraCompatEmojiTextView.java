/*
 * Emoji-capable TextView that reports the extra space below the last visible line's text descent
 * through SpaceExtraProvider. The value is used only when the measured height matches the visible
 * lines exactly; otherwise it returns 0. Unlike the EditText variant, one-line text is computed
 * the same way and no relayout is posted. A touch down requests focus before normal touch
 * handling.
 */
package com.netease.gl.glbase.ui.widget.supportEmojiTextView;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.emoji.widget.EmojiAppCompatTextView;

public class LineSpaceExtraCompatEmojiTextView extends EmojiAppCompatTextView implements SpaceExtraProvider {

	public LineSpaceExtraCompatEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private Rect firstLineBounds = new Rect();

	private Rect lastLineBounds = new Rect();

	public int computeSpaceExtra() {
		// With no lines yet this is -1, so the method returns 0.
		final int endLine = Math.min(getMaxLines(), getLineCount()) - 1;
		final int bottomLineIndex = getLineCount() - 1;
		if (endLine >= 0) {
			final Layout layout = getLayout();
			final int baseLine = getLineBounds(endLine, firstLineBounds);
			getLineBounds(bottomLineIndex, lastLineBounds);
			// Requires the measured height to equal the layout height without the lines below the
			// last visible one.
			if (getMeasuredHeight() == getLayout().getHeight() - (lastLineBounds.bottom - firstLineBounds.bottom)) {
                // Bottom of the last visible line minus its baseline plus descent; for example 120
                // - (100 + 8) = 12.
                return firstLineBounds.bottom - (baseLine + layout.getPaint().getFontMetricsInt().descent);
			}
		}
		return 0;
	}

	@Override
	public int getSpaceExtra() {
		return computeSpaceExtra();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested only on ACTION_DOWN; the event is still passed on to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                break;
        }
        return super.onTouchEvent(event);
    }
}
