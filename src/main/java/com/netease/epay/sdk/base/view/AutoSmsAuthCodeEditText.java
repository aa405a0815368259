/*
 * Provides an SMS verification-code EditText with a fixed hint that can switch to a bold typeface
 * while it holds text. It registers itself as its own TextWatcher, and once setTextBold is called,
 * each text change bolds non-empty text and restores the default typeface when empty. Window
 * attach and detach events and confirm listeners are forwarded to a NumKeyBoard when that field is
 * non-null.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.view.gridpwd.NumKeyBoard;

@SuppressLint("AppCompatCustomView")
public class AutoSmsAuthCodeEditText extends EditText implements TextWatcher {
    /**
     * Each call that is forwarded to the keyboard is skipped while this is null.
     */
    private NumKeyBoard numKeyBoard;
    private boolean isBold = false;
    /**
     * Guards against double registration, since the one-argument constructor reaches
     * addBoldTextWatcher three times through the constructor chain, yet the listener is added
     * once.
     */
    private boolean boldTextWatcherAdded = false;

    public AutoSmsAuthCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getContext().obtainStyledAttributes(attrs, R.styleable.epaysdk_AutoSmsAuthCodeEditText, 0, 0);
        setHint("请输入验证码");
        addBoldTextWatcher();
    }

    private void addBoldTextWatcher() {
        if (!boldTextWatcherAdded) {
            addTextChangedListener(this);
            boldTextWatcherAdded = true;
        }
        // Unlike the listener registration, this API 35 line-height setting is not guarded and is
        // reapplied on every call.
        if (Build.VERSION.SDK_INT >= 35) {
            setLocalePreferredLineHeightForMinimumUsed(false);
        }
    }

    public void addInputComfirmListener(View.OnClickListener listener) {
        if (numKeyBoard != null) {
            numKeyBoard.addInputComfirmListener(listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (numKeyBoard != null) {
            numKeyBoard.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (numKeyBoard != null) {
            numKeyBoard.onDetachedFromWindow();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setTextBold does not restyle existing text; the effect appears on the next change, so
        // typing "1" turns bold and deleting it restores DEFAULT.
        if (isBold) {
            setTypeface(s.length() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void setTextBold() {
        isBold = true;
    }


    public AutoSmsAuthCodeEditText(Context context, AttributeSet attrs) {
        // Uses the platform editTextStyle as the default style attribute so the view looks like a
        // standard EditText.
        this(context, attrs, android.R.attr.editTextStyle);
        addBoldTextWatcher();
    }

    public AutoSmsAuthCodeEditText(Context context) {
        this(context, null);
        addBoldTextWatcher();

    }
}
