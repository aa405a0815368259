/*
 * Emoji-capable TextView that, after each measure, trims text containing emoji by hand to fit the
 * padded width and appends "…". removeLastCharacter drops two UTF-16 chars when they contain an
 * emoji and one otherwise, and ellipsizeToWidth repeats it until the text fits. One more removal
 * is made when the ellipsis would overflow. Text without emoji is not touched.
 */
package com.netease.gl.glbase.ui.widget.supportEmojiTextView;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.emoji.widget.EmojiAppCompatTextView;

import app.util.EmojiUtils;

public class SingleLineEllipsisTextView extends EmojiAppCompatTextView {
    public SingleLineEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineEllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void ellipsizeToWidth() {
        String originalText = getText().toString();
        float currentWidth = getPaint().measureText(originalText);
        // Before the first layout the width is 0, so the measured width is used instead.
        float containerWidth = getWidth();
        containerWidth = containerWidth == 0 ? getMeasuredWidth() : containerWidth;
        containerWidth -= (getPaddingLeft() + getPaddingRight());

        // Text that already fits is left as is, with no ellipsis.
        if (currentWidth > containerWidth) {
            // Stops once the text fits or is empty.
            while (currentWidth > containerWidth
                    && originalText.length() != 0) {
                originalText = removeLastCharacter(originalText);
                currentWidth = getPaint().measureText(originalText);
            }

            // apply ellipsis after trim character
            currentWidth = getPaint().measureText(originalText + "…");
            // At most one extra removal is made to make room for the ellipsis.
            if (currentWidth > containerWidth) {
                originalText = removeLastCharacter(originalText);
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(originalText);
            builder.append('…');
            // Replaces the view's text; the original is not kept.
            setText(builder);
        }
    }

    /**
     * An empty string is returned unchanged.
     */
    private String removeLastCharacter(String originalText) {
        if (originalText.length() == 0) {
            return originalText;
        }

        boolean removedAlreadyEmojiLastCharacter = false;
        if (originalText.length() >= 2) {
            String lastCharacters = originalText.substring(originalText.length() - 2,
                    originalText.length());
            // When the last two chars hold an emoji, both are dropped, so a surrogate pair is
            // removed as a whole.
            if (EmojiUtils.containsEmoji(lastCharacters)) {
                originalText = originalText.substring(0, originalText.length() - 2);
                removedAlreadyEmojiLastCharacter = true;
            }
        }

        if (originalText.length() >= 1 && !removedAlreadyEmojiLastCharacter) {
            originalText = originalText.substring(0, originalText.length() - 1);
        }

        return originalText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width check runs only when EmojiUtils finds an emoji in the current text.
        if (getText() != null && EmojiUtils.containsEmoji(getText().toString())) {
            // text with emoji is trimmed by hand to fit the available width
            ellipsizeToWidth();
        }
    }
}
