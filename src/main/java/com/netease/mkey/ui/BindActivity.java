/*
 * Runs the screen that binds an account with dynamic password checks, or, in the second mode, only
 * turns those checks on for a given account. onCreate reads three intent extras, wires the views
 * through BindActivity$$ViewInjector and attaches the listener classes. The bind button forwards
 * to submitListener, which validates the inputs and starts BindTask, and the OTP switch warns when
 * it is turned off. Error dialogs offer a skip button only when the caller allowed skipping.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.ps.widget.ThrottledClickListener;

public class BindActivity extends BaseActivity2 {

    @BindView(R.id.bind_button)
    protected View mBindButton;

    @BindView(R.id.bind_help_button)
    protected View mBindHelpButton;

    @BindView(R.id.enable_otp_block)
    protected View mEnableOtpBlock;

    @BindView(R.id.enable_otp)
    protected SwitchCompat mEnableOtp;

    @BindView(R.id.urs)
    protected AutoCompleteTextView mUrsView;
    @BindView(R.id.password)
    protected EditText mPasswordView;

    @BindView(R.id.urs_alias)
    protected EditText mUrsAliasView;

    /**
     * 能否跳过绑定的标志
     */
    boolean skipAllowed = false;

    /**
     * 绑定模式: bindMode = true  -- 绑定新账号
     * bindMode = false -- 开启动态码
     */
    private boolean bindMode = false;

    /**
     * 单独绑定一个账号，或者为该账号开启动态密码时指定
     */
    AccountInfo account =  null;

    private CompoundButton.OnCheckedChangeListener otpCheckListener = new BindActivity$3(this);


    /**
     * Package-visible so BindActivity$1 can call it. It reads the activity's fields only at click
     * time, after onCreate has injected the views.
     */
    ThrottledClickListener submitListener = new BindActivity$4(this);

    // Lets the separate listener classes reach the private showMessage.
    static void showMessageFor(BindActivity activity, String message, String buttonString){
        activity.showMessage(message, buttonString);
    }

    /**
     * Passes skipAllowed, so each validation error also offers the skip button when the caller
     * allowed skipping.
     */
    private void showMessage(String message, String buttonString){
        showDialog(message, buttonString, null, skipAllowed);
    }


    /**
     * With allowSkip, a second button runs BindActivity$5, which ends the activity with RESULT_OK.
     * Without it, only the given button and listener are shown.
     */
    final void showDialog(String message, String buttonString, DialogInterface.OnClickListener listener, boolean allowSkip){
        if (allowSkip){
            dialogHelper.showMessageWithButtons(message, buttonString, listener, "暂不绑定", new BindActivity$5(this), false);
        }else{
            dialogHelper.showMessageWithPositive(message, buttonString, listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request code 0 also closes this screen with RESULT_OK, passing the
        // success up to this activity's caller. Any other result goes to the base class.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK){
            setResult(RESULT_OK);
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind);

        // Injection must follow setContentView, since the views are looked up in the decor view
        // and a missing one throws.
        BindActivity$$ViewInjector.inject(this, getWindow().getDecorView());

        final Intent intent = getIntent();
        // Extra "1" gives skipAllowed, "2" the optional AccountInfo, and "3" the mode, which
        // defaults to binding a new account when absent.
        skipAllowed = intent.getBooleanExtra("1", false);

        account = (AccountInfo)intent.getSerializableExtra("2");

        bindMode = intent.getBooleanExtra("3", true);

        if (bindMode){
            setTitle("绑定帐号");
        }
        else{
            setTitle("开启动态密码验证");
        }


        // With a known account, the field is locked to its display name and focus moves to the
        // password. Otherwise the field stays editable and is handed to
        // AutoCompleteHelper.bindSuggestions.
        if (account != null){
            mUrsView.setText(account.displayUrs);
            mUrsView.setEnabled(false);
            mPasswordView.requestFocus();
        }else{
            mUrsView.setEnabled(true);

            app.image2.AutoCompleteHelper.bindSuggestions(this, mUrsView, R.layout.dropdown_item, R.id.urs, null, null);

        }


        // Only the visibility differs: both modes start with the switch on, and in enable-only
        // mode the switch is hidden, so the user cannot turn it off.
        if (bindMode){
            mEnableOtpBlock.setVisibility(View.VISIBLE);
            mEnableOtp.setChecked(true);
        }else{
            mEnableOtpBlock.setVisibility(View.GONE);
            mEnableOtp.setChecked(true);
        }

        // Attached after the initial setChecked, so setup does not run the listener.
        mEnableOtp.setOnCheckedChangeListener(otpCheckListener);

        mBindButton.setOnClickListener(new BindActivity$1(this));

        mBindHelpButton.setOnClickListener(new BindActivity$2(this));

    }

}
