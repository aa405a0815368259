/*
 * An AppCompatEditText subclass with no behaviour of its own; its constructor passes context,
 * attributes and default style straight to the superclass.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stands in for androidx.emoji's EmojiAppCompatEditText (Google's repository only, not on Maven Central):
 * the platform draws the emoji itself.
 */
public class EmojiAppCompatEditText extends AppCompatEditText {
    public EmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
