/*
 * Sets up the shared SMS screen, places the subclass's action layout inside it, and forwards the
 * code button and code field to the subclass hooks. Subclasses read the typed code, hide the
 * keyboard and set the hint through the protected helpers.
 */
package com.netease.mkey.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mkey.R;

/**
 * An SMS code step: the code field, the button asking for a code, a hint line and the action
 * area of getLayoutResId().
 */
public abstract class SmsVerifyActivity2 extends BaseActivity {
    private EditText codeView;
    private TextView hintView;

    protected abstract int getLayoutResId();

    protected abstract void onCodeInputChanged(boolean enabled);

    protected abstract void onClearInput();

    protected abstract void onGetCodeClicked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        codeView = findViewById(R.id.sms_code);
        hintView = findViewById(R.id.hint);
        // getLayoutResId is called during super.onCreate, so a subclass must be able to answer it
        // before its own onCreate code runs.
        LayoutInflater.from(this).inflate(getLayoutResId(), (FrameLayout) findViewById(R.id.action_container), true);
        findViewById(R.id.get_sms_code_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClicked();
            }
        });
        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field calls onClearInput, and any other change calls
                // onCodeInputChanged with true, which is never passed false here. A field of only
                // spaces still counts as input.
                if (s.length() == 0) {
                    onClearInput();
                } else {
                    onCodeInputChanged(true);
                }
            }
        });
    }

    protected String getInputCode() {
        // Surrounding spaces are trimmed, so a code typed as " 1234 " reads as "1234", and a field
        // of only spaces gives an empty string.
        return codeView.getText().toString().trim();
    }

    protected void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeView.getWindowToken(), 0);
    }

    protected void showHint(String hint) {
        hintView.setText(hint);
        // A null or empty hint hides the line instead of leaving a blank row.
        hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
    }
}
