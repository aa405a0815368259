/*
 * Abstract base for error pages. Subclasses inflate their layout and set btnTry in
 * initContentView, and callers attach the retry action and keep an error message on the view.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * What a web page shows in place of a page that failed to load: the error and a retry button.
 */
public abstract class ErrorView extends FrameLayout {
    protected View btnTry;
    private String errorInfo;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs from this constructor, before any subclass field initializers, so initContentView
        // must not rely on fields the subclass initializes.
        initContentView();
    }

    /**
     * Inflates the view's layout and finds its retry button (btnTry).
     */
    protected abstract void initContentView();

    public View getRetryButton() {
        return btnTry;
    }

    public void setOnRetryBtnClickListener(OnClickListener listener) {
        // Does nothing when the subclass never set btnTry.
        if (btnTry != null) {
            btnTry.setOnClickListener(listener);
        }
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
