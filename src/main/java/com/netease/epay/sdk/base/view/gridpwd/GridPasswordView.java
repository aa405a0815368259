/*
 * Stacks an EditText over a NumKeyboardLayout bound to it, both at full width. The input is capped
 * at six digits and shown as a number password. The system soft keyboard is suppressed, so digits
 * come from the pad, which stays GONE until showKeyBoard. A TextWatcher turns every edit into one
 * listener call.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * The six-digit short password input with the SDK's number pad under it; each change goes to the
 * listener, finished once all six digits are in.
 */
public class GridPasswordView extends PasswordView {
    public static final int PWD_LENGTH = 6;
    private final EditText input;
    private final NumKeyboardLayout keyboard;
    private EpaySdkPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setTag("GridPasswordView");
        input = new EditText(context);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        input.setShowSoftInputOnFocus(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // finish is true only at exactly six characters, which the length filter makes
                    // the maximum. Deleting from six reports false with five digits. With no
                    // listener set, edits go unreported.
                    listener.onPwdChanged(s.length() == PWD_LENGTH, s.toString());
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keyboard = new NumKeyboardLayout(context, false);
        keyboard.bindInput(input);
        keyboard.setVisibility(GONE);
        addView(keyboard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPasswordChangedListener(EpaySdkPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void showKeyBoard() {
        // Focus moves to the input before the pad appears.
        input.requestFocus();
        keyboard.setVisibility(VISIBLE);
    }

    @Override
    public void hideKeyboard() {
        // The pad is hidden first, and then the parent's hideKeyboard runs.
        keyboard.setVisibility(GONE);
        super.hideKeyboard();
    }

    public void clearPassword() {
        // Clearing fires the watcher, so the listener hears (false, "").
        input.setText("");
    }
}
