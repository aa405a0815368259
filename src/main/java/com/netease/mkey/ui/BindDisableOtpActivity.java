/*
 * Shows the screen for turning off dynamic password checks. onCreate sets the layout and injects
 * the views, then makes the account field editable with suggestions and routes the submit button
 * through BindDisableOtpActivity$1 to submitListener. No intent extras are read, so there is no
 * pre-filled account and no skip option here.
 */
package com.netease.mkey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.BindView;

import com.netease.mkey.R;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.ps.widget.ThrottledClickListener;

public class BindDisableOtpActivity extends BaseActivity2 {

    @BindView(R.id.bind_button)
	protected View mBindButton;

    @BindView(R.id.urs)
	protected AutoCompleteTextView mUrsView;
    @BindView(R.id.password)
	protected EditText mPasswordView;

	ThrottledClickListener submitListener = new BindDisableOtpActivity$2(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_disable_otp);
        // This must follow setContentView, because the views are looked up in the decor view and a
        // missing one throws.
        BindDisableOtpActivity$$ViewInjector.inject(this, getWindow().getDecorView());

        setTitle("关闭动态密码验证");

        mUrsView.setEnabled(true);
		app.image2.AutoCompleteHelper.bindSuggestions(this, mUrsView, R.layout.dropdown_item, R.id.urs, null, null);

        mBindButton.setOnClickListener(new BindDisableOtpActivity$1(this));

    }

}
