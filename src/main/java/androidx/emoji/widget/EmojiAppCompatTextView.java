/*
 * An AppCompatTextView subclass with no behaviour of its own, so layouts naming it get a plain
 * text view.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stands in for androidx.emoji's EmojiAppCompatTextView (Google's repository only, not on Maven Central):
 * the platform draws the emoji itself.
 */
public class EmojiAppCompatTextView extends AppCompatTextView {
    /**
     * The two-argument form is the one layout inflation calls with the XML attributes.
     */
    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
