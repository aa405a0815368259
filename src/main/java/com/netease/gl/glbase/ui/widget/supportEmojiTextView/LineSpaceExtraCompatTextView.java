/*
 * Plain AppCompat TextView that reports, through SpaceExtraProvider, the gap between the last
 * visible line's bottom and its text descent. It returns 0 when there are no lines or when the
 * measured height does not match the visible lines exactly.
 */
package com.netease.gl.glbase.ui.widget.supportEmojiTextView;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineSpaceExtraCompatTextView extends AppCompatTextView implements SpaceExtraProvider {

    public LineSpaceExtraCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Rect firstLineBounds = new Rect();

    private Rect lastLineBounds = new Rect();

    public int computeSpaceExtra() {
        final int endLine = Math.min(getMaxLines(), getLineCount()) - 1;
        final int bottomLineIndex = getLineCount() - 1;
        // No lines gives -1 here, and the result is 0.
        if (endLine >= 0) {
            final Layout layout = getLayout();
            final int baseLine = getLineBounds(endLine, firstLineBounds);
            getLineBounds(bottomLineIndex, lastLineBounds);
            // The value is returned only when the height equals the visible lines' height.
            if (getMeasuredHeight() == getLayout().getHeight() - (lastLineBounds.bottom - firstLineBounds.bottom)) {
                return firstLineBounds.bottom - (baseLine + layout.getPaint().getFontMetricsInt().descent);
            }
        }

        return 0;
    }

    @Override
    public int getSpaceExtra() {
        return computeSpaceExtra();
    }
}
