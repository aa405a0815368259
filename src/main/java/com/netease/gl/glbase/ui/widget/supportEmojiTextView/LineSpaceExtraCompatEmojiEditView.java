/*
 * Emoji-capable EditText that reports, through SpaceExtraProvider, the space between the last
 * visible line's bottom and its text descent. The value is returned only when the measured height
 * equals the layout height minus the height of the lines cut off below; otherwise the result is 0.
 * With one line the result is 0, and every getSpaceExtra call on one line also posts a relayout
 * 300 ms later.
 */
package com.netease.gl.glbase.ui.widget.supportEmojiTextView;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.emoji.widget.EmojiAppCompatEditText;

public class LineSpaceExtraCompatEmojiEditView extends EmojiAppCompatEditText implements SpaceExtraProvider {

    public LineSpaceExtraCompatEmojiEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reused buffers. Despite its name, firstLineBounds holds the last visible line.
     */
    private Rect firstLineBounds = new Rect();

    private Rect lastLineBounds = new Rect();

    public int computeSpaceExtra() {
        if (getLineCount() == 1) {
            return 0;
        }

        // Index of the last visible line: with maxLines 3 and 5 lines it is 2.
        final int endLine = Math.min(getMaxLines(), getLineCount()) - 1;
        final int bottomLineIndex = getLineCount() - 1;
        if (endLine >= 0) {
            final Layout layout = getLayout();
            // getLineBounds fills the rect and returns that line's baseline.
            final int baseLine = getLineBounds(endLine, firstLineBounds);
            getLineBounds(bottomLineIndex, lastLineBounds);
            // Checks that the view is exactly as tall as the visible lines, meaning the height of
            // the cut-off lines was removed from the layout height.
            if (getMeasuredHeight() == getLayout().getHeight() - (lastLineBounds.bottom - firstLineBounds.bottom)) {
                // Line bottom 120, baseline 100 and descent 8 give 12 px of extra space.
                return firstLineBounds.bottom - (baseLine + layout.getPaint().getFontMetricsInt().descent);
            }
        }

        return 0;
    }

    @Override
    public int getSpaceExtra() {
        if (getLineCount() == 1) {
            // Each call while on one line posts another relayout.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            }, 300);
        }
        return computeSpaceExtra();
    }

}
