package com.netease.mkey.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.netease.mkey.R;
import com.netease.mkey.core.AnalyticsEvent2;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.view.CheckerView;
import com.netease.mkey.widget.InputValidator;
import com.netease.mkey.widget.MobileNumValidator;
import com.netease.ps.widget.CountdownTimer;
import com.netease.ps.widget.ProgressDialog;

/**
 * Changes the bound mobile number: the user asks for an SMS code for the new number, then confirms
 * with that code.
 */
public class ChangeMobileNumActivity extends BaseActivity2 {
    @InjectView(R.id.mobile_num)
    protected EditText mMobileNum;
    @InjectView(R.id.vcode)
    protected EditText mVcode;
    @InjectView(R.id.btn_confirm)
    protected Button mConfirmButton;
    @InjectView(R.id.request_for_vcode_button)
    Button mRequestVcodeButton;

    ProgressDialog timer;
    CountdownTimer vcodeCountdown = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mobile_num);
        setTitleText("更换手机号");
        ButterKnife.inject(this);
    }

    @OnClick(R.id.btn_confirm)
    void onConfirmClick(View view) {
        // Reads the view by id, the same view as mVcode.
        String vcode = ((EditText) findViewById(R.id.vcode)).getText().toString();

        InputValidator vcodeValidator = new InputValidator("验证码");
        // With the pattern, this requires 6 to 20 ASCII digits, e.g. "123456" passes and "12345a"
        // fails.
        vcodeValidator.setMinLength(6, "验证码不短于6位！")
                .setMaxLength(20, "验证码不能长于20位！")
                .setAllowEmpty(false, null)
                .setPattern("^[0-9]{6,20}$", "验证码必须是整数，请检查您填写的内容！");

        // The code is checked before the number, so with both wrong only the code error shows.
        if (!vcodeValidator.validate(vcode)) {
            DialogUtil.showAlertDialog(vcodeValidator.getErrorMessage(), "返回");
        } else {
            String mobileNum = mMobileNum.getText().toString();
            MobileNumValidator mobileNumValidator = new MobileNumValidator();
            if (!mobileNumValidator.validate(mobileNum)) {
                DialogUtil.showMessageDialog(mobileNumValidator.getErrorMessage(), "返回");
            } else {
                new ChangeMobileTask(this, dataStore.getDeviceId(), mobileNum, vcode).execute();
                // The event is logged when the task starts, whether or not the change succeeds.
                Analytics.logEvent(new AnalyticsEvent2("Event_ChangeMobile_Register"));
            }
        }
    }

    @OnClick(R.id.request_for_vcode_button)
    void onRequestVcodeClick(View view) {
        MobileNumValidator mobileNumValidator = new MobileNumValidator();
        // The number is validated before the request so no code is sent to a malformed number.
        if (!mobileNumValidator.validate(mMobileNum.getText().toString())) {
            DialogUtil.showMessageDialog(mobileNumValidator.getErrorMessage(), "返回");
        } else {
            new RequestVcodeTask(this, mMobileNum.getText().toString()).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the cooldown while the screen is hidden and resumes it in onPostResume. Both
        // calls are skipped while vcodeCountdown is null.
        if (vcodeCountdown != null) vcodeCountdown.pause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (vcodeCountdown != null) vcodeCountdown.resume();
    }

    /**
     * Notice the user must confirm with a checkbox. Confirming sets RESULT_OK and finishes the
     * host activity.
     */
    public static class NoticeDialogFragment extends DialogFragment {
        public static NoticeDialogFragment newInstance() {
            NoticeDialogFragment fragment = new NoticeDialogFragment();
            return fragment;
        }

        @InjectView(R.id.check_confirm)
        protected CheckerView mCheckerView;
        @InjectView(R.id.btn_ok)
        protected Button mButtonOk;

        @OnClick(R.id.check_container)
        void onCheckClick(View view) {
            // Flips the check state, then enables OK only while it is checked, so OK can't be
            // pressed unconfirmed.
            if (mCheckerView.isChecked()) {
                mCheckerView.setChecked(false);
            } else {
                mCheckerView.setChecked(true);
            }
            if (mCheckerView.isChecked()) {
                mButtonOk.setEnabled(true);
            } else {
                mButtonOk.setEnabled(false);
            }
        }

        @Override
        @SuppressLint("InflateParams")
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.change_mobile_num_notice_dialog, null);
            ButterKnife.inject(this, rootView);

            return rootView;
        }

        @Override
        public void a(Bundle savedInstanceState) {
            super.a(savedInstanceState);
            // Style 1 and b(false) are applied before any view is created.
            setStyle(1, R.style.DialogTheme);
            this.b(false);
        }

        @OnClick(R.id.btn_ok)
        void onButtonClick(View view) {
            // Dismisses the dialog before finishing the host activity with RESULT_OK.
            a();
            k().setResult(RESULT_OK);
            k().finish();
        }
    }
}
