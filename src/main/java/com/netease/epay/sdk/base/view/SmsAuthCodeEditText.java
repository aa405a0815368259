/*
 * Limits the input to six numeric characters. After the parent's afterTextChanged runs, it reports
 * every change to a listener and calls it once more when the text reaches six characters.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * The SMS code input: six digits; its listener hears each change (with the length typed) and the
 * code once complete.
 */
public class SmsAuthCodeEditText extends AutoSmsAuthCodeEditText {
    public static final int CODE_LENGTH = 6;
    private OnTextInputListener listener;

    public interface OnTextInputListener {
        void onTextInputChanged(String text, int length);

        void onTextInputCompleted(String text);
    }

    /**
     * Both callbacks do nothing, so a caller can override only the one it needs.
     */
    public static class OnSimpleTextInputListener implements OnTextInputListener {
        @Override
        public void onTextInputChanged(String text, int length) {
        }

        @Override
        public void onTextInputCompleted(String text) {
        }
    }

    public SmsAuthCodeEditText(Context context) {
        super(context);
        init();
    }

    public SmsAuthCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces the whole filter array, so any filters from XML are dropped. This
        // length cap is why completion means exactly six characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }

    public void setOnTextInputListener(OnTextInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (listener == null || s == null) {
            return;
        }
        String text = s.toString();
        listener.onTextInputChanged(text, text.length());
        // Typing the sixth digit gives onTextInputChanged(code, 6) and then
        // onTextInputCompleted(code).
        if (text.length() == CODE_LENGTH) {
            listener.onTextInputCompleted(text);
        }
    }
}
