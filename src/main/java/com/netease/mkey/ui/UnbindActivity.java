/*
 * A screen where the user types an account name and starts an unbind for it. The field offers
 * suggestions from the autocomplete helper. On a throttled tap the text is checked by an email
 * validator. Invalid input shows the validator's message in a dialog, and valid input goes to
 * UnbindTask as the validator's value.
 */
package com.netease.mkey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.netease.mkey.R;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.widget.EmailValidator;
import com.netease.ps.widget.ThrottledClickListener;

/**
 * Written from its caller and the screens beside it (no copy stands in the tree): the account
 * management opens it, after the user confirmed, to unbind an account that has dynamic passwords
 * on. It passes nothing, so, as on BindDisableOtpActivity, the account is typed in; the unbind
 * request is the one the management screen sends, and once done the screen closes with RESULT_OK.
 */
public class UnbindActivity extends BaseActivity2 {
    protected View mBindButton;
    protected AutoCompleteTextView mUrsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unbind);
        mBindButton = findViewById(R.id.bind_button);
        mUrsView = (AutoCompleteTextView) findViewById(R.id.urs);

        setTitle("解除绑定");

        // Attaches the suggestion dropdown to the account field, with dropdown_item as the row
        // layout.
        app.image2.AutoCompleteHelper.bindSuggestions(this, mUrsView, R.layout.dropdown_item, R.id.urs, null, null);

        // Each accepted tap starts a new task; apart from the listener's throttling, nothing here
        // stops a second tap while a task is still running.
        mBindButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // A new validator for each tap, so its message and value come only from the
                // current input.
                EmailValidator ursValidator = new EmailValidator();
                if (!ursValidator.validate(mUrsView.getText().toString())) {
                    dialogHelper.showMessage(ursValidator.getErrorMessage(), "返回");
                    return;
                }
                // The validator's value is sent rather than the raw text, so the account goes out
                // in the form the validator produced.
                new UnbindTask(UnbindActivity.this, ursValidator.getValue()).execute();
            }
        });
    }
}
