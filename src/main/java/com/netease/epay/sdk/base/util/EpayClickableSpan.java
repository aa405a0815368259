/*
 * A ClickableSpan that draws with a fixed colour and underline flag chosen at construction.
 * Subclasses supply the click action.
 */
package com.netease.epay.sdk.base.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link in the SDK's texts: its colour, underlined or not.
 */
public abstract class EpayClickableSpan extends ClickableSpan {
    private final boolean underline;
    private final int color;

    public EpayClickableSpan(boolean underline, int color) {
        this.underline = underline;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the colour and underline the base span would take from the paint, since super
        // is not called.
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
