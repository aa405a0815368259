/*
 * An EditText whose only addition is setTextBold.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain input of the SDK's pages; its text may be set bold.
 */
@SuppressLint("AppCompatCustomView")
public class SimpleEditText extends EditText {
    public SimpleEditText(Context context) {
        super(context);
    }

    public SimpleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextBold() {
        // Keeps the current typeface family and asks for its bold style, so a custom font stays in
        // place.
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
