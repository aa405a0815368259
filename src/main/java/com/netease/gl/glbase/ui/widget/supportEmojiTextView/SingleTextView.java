/*
 * Emoji-capable TextView that always ellipsizes at the end of maxLineCount lines (1 by default)
 * and, after layout, replaces the ellipsized text with a prefix that fits. trimToLine cuts just
 * past the ellipsis start and takes up to 30 more chars when the last line would fill under half
 * the width. It then removes code points until the last line fits. trimTrailingHalfChar drops the
 * final char when the emoji count is odd. The trim runs in onLayout, so it uses the laid-out
 * width, and setText causes a further layout pass.
 */
package com.netease.gl.glbase.ui.widget.supportEmojiTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.emoji.widget.EmojiAppCompatTextView;

import com.netease.glbase.StyleableRes;

import app.util.EmojiUtils;

public class SingleTextView extends EmojiAppCompatTextView {
    /**
     * Read from the EllipsisTextView styleable's maxLineCount attribute.
     */
    private int maxLineCount = 1;

    public SingleTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.EllipsisTextView);
        if (a != null) {
            maxLineCount = a.getInteger(StyleableRes.EllipsisTextView_maxLineCount, maxLineCount);
            a.recycle();
        }

        // fix padding issue
        setIncludeFontPadding(false);

        applySingleLine();
    }

    private void trimToLine() {
        // Absolute index just past the ellipsis start: line start 0 and ellipsis start 20 give 21.
        int truncateIndex = getLayout().getEllipsisStart(maxLineCount - 1)
                + getLayout().getLineStart(maxLineCount - 1)
                + 1; // This is for clean truncation
        SpannableStringBuilder builder = new SpannableStringBuilder(getLayout().getText()
                .subSequence(0, truncateIndex));
        trimTrailingHalfChar(builder);
        float lineWidth = getLayout().getPaint().measureText(builder,
                getLayout().getLineStart(maxLineCount - 1), builder.length());
        // Uses getWidth, which is set because this runs from onLayout.
        float containerWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // Fix issue where entire paragraph is Emoji, thus ellipsis only removes part of Emoji
        // When this happen, we just need to get more characters from text
        if (lineWidth < containerWidth / 2) {
            int moreTruncateIndex = Math.min(getText().toString().length(), truncateIndex + 30);

            builder = new SpannableStringBuilder(getText().subSequence(0, moreTruncateIndex));
            trimTrailingHalfChar(builder);
            lineWidth = getLayout().getPaint().measureText(builder,
                    getLayout().getLineStart(maxLineCount - 1), builder.length());
        }

        // Each pass deletes the second-to-last code point and keeps the final one. It stops when
        // one code point is left or the line fits.
        while(lineWidth > containerWidth) {
            int lastCharStart = Character.offsetByCodePoints(builder, builder.length(), -1);
            if (lastCharStart == 0) {
                break;
            }
            // Start of the code point before the last one; deleting from here to lastCharStart
            // keeps surrogate pairs whole.
            int lastIndex = Character.offsetByCodePoints(builder, lastCharStart, -1);
            builder.delete(lastIndex , lastCharStart);
            lineWidth = getPaint().measureText(builder, getLayout().getLineStart(maxLineCount - 1),
                    builder.length());
        }

        setText(builder);
    }

    private boolean isOverflowing() {
        // True when the line at index maxLineCount - 1 exists and has chars hidden by the
        // ellipsis.
        return getLineCount() >= maxLineCount
                && getLayout().getEllipsisCount(maxLineCount - 1) > 0;
    }

    private void applySingleLine() {
        setMaxLines(maxLineCount);
        // Always set here, so isOverflowing can detect overflow through the ellipsis count.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public SpannableStringBuilder trimTrailingHalfChar(SpannableStringBuilder builder) {
        // A null builder is returned as is. Otherwise one trailing char is removed when EmojiUtils
        // counts an odd number of emoji, for example 3.
        if (builder == null) {
            return builder;
        }

        int numberOfEmoji = EmojiUtils.countEmojis(builder.toString());
        if ((numberOfEmoji % 2) != 0) {
            // trim trailing 1/2 emoji char
            builder.delete(builder.length() - 1, builder.length());
        }

        return builder;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first so that getLayout reflects the new bounds before the overflow check.
        super.onLayout(changed, left, top, right, bottom);
        if (isOverflowing()) {
            trimToLine();
        }
    }

}
