package com.netease.mkey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.netease.mkey.R;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.ps.widget.ThrottledClickListener;

/**
 * Screen for turning off dynamic password checks on an account entered by hand.
 */
public class BindDisableOtpActivity extends BaseActivity2 {

    @InjectView(R.id.bind_button)
	protected View mBindButton;

    @InjectView(R.id.urs)
	protected AutoCompleteTextView mUrsView;
    @InjectView(R.id.password)
	protected EditText mPasswordView;

	ThrottledClickListener submitListener = new BindDisableOtpActivity$2(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_disable_otp);
        ButterKnife.inject(this);

        setPageTitle("关闭动态密码验证");

        // The URS is always editable here, unlike the bind screen, because no account is passed
        // in.
        mUrsView.setEnabled(true);
		com.netease.ps.widget.AutoCompleteHelper.setUp(this, mUrsView, R.layout.dropdown_item, R.id.urs, null, null);

        mBindButton.setOnClickListener(new BindDisableOtpActivity$1(this));

    }

}
