/*
 * Emoji-capable text view that limits text to maxLineCount lines with an end ellipsis, then
 * replaces the ellipsized text with a hand-trimmed prefix that fits. After each measure pass,
 * onMeasure checks whether the last allowed line is ellipsized. If it is, trimMultiLine cuts the
 * text near the ellipsis point, widens the cut when the line would be too short, then removes code
 * points until the last line fits the padded width. trimTrailingHalfChar is used on every cut to
 * drop a lone trailing char when the emoji count is odd. Trimming calls setText, so the original
 * text is replaced by the trimmed one.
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

public class EllipsisTextView extends EmojiAppCompatTextView {
    /**
     * Defaults to 2 lines when the attribute is absent.
     */
    private int maxLineCount = 2;
    /**
     * When false no ellipsize is set, which lets a single-line view take the trimSingleLine path.
     */
    private boolean ellipsizeEnabled = true;

    public EllipsisTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsisTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.EllipsisTextView);
        if (a != null) {
            maxLineCount = a.getInteger(StyleableRes.EllipsisTextView_maxLineCount, maxLineCount);
            ellipsizeEnabled =
                    a.getBoolean(StyleableRes.EllipsisTextView_ellipsizeEnabled, true);
            a.recycle();
        }

        // fix padding issue
        setIncludeFontPadding(false);

        // Applied once in the constructor; later setMaxLineCount calls do not re-run it.
        applyMaxLines();
    }

    private void trimMultiLine() {
        // getEllipsisStart is relative to the line, so the line start is added. A last line
        // starting at 40 with the ellipsis at 12 gives 40 + 12 + 1 = 53.
        int truncateIndex = getLayout().getEllipsisStart(maxLineCount - 1)
                + getLayout().getLineStart(maxLineCount - 1)
                + 1; // This is for clean truncation
        // text truncation may trim multiple EMOJI, this is to solve multiple EMOJI truncation
        int endIndex = truncateIndex + getLayout().getEllipsisCount(maxLineCount - 1) / 2;
        SpannableStringBuilder builder = new SpannableStringBuilder(getLayout().getText()
                .subSequence(0, Math.min(endIndex, getLayout().getText().length())));
        trimTrailingHalfChar(builder);
        // Measures only the part of the prefix on the last allowed line.
        float lineWidth = getLayout().getPaint().measureText(builder,
                getLayout().getLineStart(maxLineCount - 1), builder.length());
        float containerWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // Fix issue where entire paragraph is Emoji, thus ellipsis only removes part of Emoji
        // When this happen, we just need to get more characters from text
        if (lineWidth < containerWidth / 2) {
            int moreTruncateIndex = Math.min(getText().toString().length(), truncateIndex + 30);

            builder = new SpannableStringBuilder(getText().subSequence(0, moreTruncateIndex));
            trimTrailingHalfChar(builder);
            lineWidth = getLayout().getPaint().measureText(builder,
                    getLayout().getLineStart(maxLineCount - 1), builder.length());
        }

        // Each pass removes one code point near the end and measures again. It stops when the line
        // fits or only one char remains.
        while(lineWidth > containerWidth) {
            int lastIndex = builder.length() - 1;
            if (lastIndex <= 0) {
                break;
            }
            // Trailing U+FEFF chars are stepped over, so they stay at the end while the code point
            // before them is removed.
            while (lastIndex > 0 && builder.charAt(lastIndex) == '\uFEFF') {
                lastIndex--;
            }
            if (lastIndex <= 0) {
                break;
            }

            // Deletes the whole code point before lastIndex, not lastIndex itself, keeping surrogate
            // pairs intact.
            builder.delete(Character.offsetByCodePoints(builder, lastIndex, -1), lastIndex);
            lineWidth = getPaint().measureText(builder, getLayout().getLineStart(maxLineCount - 1),
                    builder.length());
        }
        // Setting the text starts a new layout, and the trimmed text is what gets measured next.
        setText(builder);
    }

    private void trimSingleLine() {
        // Copies the layout's text and trims one UTF-16 char at a time from the end until it fits,
        // keeping at least one char.
        CharSequence text = getLayout().getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        trimTrailingHalfChar(builder);
        float textWidth = getLayout().getPaint().measureText(builder, 0, builder.length());
        int containerWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        while (textWidth > containerWidth) {
            int lastIndex = builder.length() - 1;
            if (lastIndex == 0) {
                break;
            }
            builder.delete(lastIndex, (lastIndex + 1));
            textWidth = getPaint().measureText(builder, 0, builder.length());
        }
        setText(builder);
    }

    private boolean isOverflowing() {
        // True only when the line at index maxLineCount - 1 exists and has ellipsized chars.
        return getLineCount() >= maxLineCount
                && getLayout().getEllipsisCount(maxLineCount - 1) > 0;
    }

    private void applyMaxLines() {
        setMaxLines(maxLineCount);
        if (ellipsizeEnabled) {
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Drops the last char when EmojiUtils reports an odd emoji count; a null builder is returned
     * as is. Three counted emoji lead to one char being removed.
     */
    public SpannableStringBuilder trimTrailingHalfChar(SpannableStringBuilder builder) {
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first, so getLayout and the line counts below reflect the current measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isOverflowing()) {
            trimMultiLine();
        } else {
            // Single-line width trimming happens only when no ellipsize is set and the limit is 1
            // line.
            if (getEllipsize() == null && maxLineCount == 1) {
                trimSingleLine();
            }
        }
    }

    public void setMaxLineCount(int maxLineCount) {
        // Only stores the count; setMaxLines is not updated, but the trim checks use the new count
        // on the next measure.
        this.maxLineCount = maxLineCount;
    }
}
