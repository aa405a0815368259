package com.netease.mkey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.LockCallback;
import com.netease.mkey.ui.util.LockManager;
import com.netease.mkey.widget.SmsCodeValidator;
import com.netease.ps.widget.CountdownTimer;

/**
 * Verifies the account's linked mobile by SMS code before a lock ("0") or unlock ("1") action,
 * chosen by the mode extra.
 */
public class GameLockRequestSmsActivity extends BaseActivity2 {

    AccountInfo account;
    String ticket;
    @InjectView(R.id.sms_code)
    EditText mSmsCodeView;
    @InjectView(R.id.request_for_vcode_button)
    Button mRequestSmsView;
    @InjectView(R.id.action_btn)
    Button mActionView;
    @InjectView(R.id.blurred_mobile)
    TextView mBlurredMobileView;

    String mode;
    @InjectView(R.id.hint)
    TextView mHintView;


    LockManager smsRequester;

    /**
     * A null number hides the view with INVISIBLE rather than GONE, so the layout keeps its space.
     */
    private void showBlurredMobile(String mobile) {
        if (mobile == null) {
            mBlurredMobileView.setVisibility(View.INVISIBLE);
        } else {
            mBlurredMobileView.setText(mobile);
            mBlurredMobileView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.action_btn)
    public void onActionButtonClicked() {
        // The label passed in is the field name the validator uses in its error messages.
        SmsCodeValidator validator = new SmsCodeValidator("短信验证码");
        if (validator.validate(mSmsCodeView.getText().toString())) {
            smsCode = validator.getCode();
            new VerifySmsCodeTask(this).execute();
        } else {
            DialogUtil.showMessage(validator.getErrorMessage(), "确定");
        }
    }

    CountdownTimer vcodeTimer = null;

    String smsCode;

    String sessionId;
    String sessionKey;

    @OnClick(R.id.request_for_vcode_button)
    public void onRequestForVcodeButtonClicked() {
        // A new code may be requested only when no countdown exists or the previous one has run
        // out.
        if (vcodeTimer == null || !vcodeTimer.isRunning()) {
            new RequestVcodeTask(this).execute();
        } else {
            // Adding 500 ms rounds to the nearest second, e.g. 4600 ms remaining shows as 5
            // seconds rather than 4.
            showToast((vcodeTimer.getRemaining() + 500L) / 1000 + "秒后可再次获取验证码");
        }
    }

    /**
     * Cancelling the account query closes this screen as cancelled; success only records the
     * ticket and lock key as the session for later steps.
     */
    LockCallback smsCallback = new LockCallback() {
        @Override
        public void onCancel() {
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onSuccess(String ticket, byte[] privateKey, String dyncode, String lockKey, boolean captchaVerified) {
            sessionKey = lockKey;
            sessionId = ticket;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamelock_request_sms);
        ButterKnife.inject(this);
        setTitleText("手机验证");

        // Extras "0", "1" and "2" are the account, ticket and mode; if any is missing the activity
        // finishes without doing anything.
        account = (AccountInfo) getIntent().getSerializableExtra("0");
        ticket = getIntent().getStringExtra("1");
        mode = getIntent().getStringExtra("2");

        if (account != null && ticket != null &&  mode != null) {
            smsRequester = new LockManager(this);

            // Any mode other than "0" or "1" keeps the layout's default button and hint text.
            if (mode.equals("0")) {
                mActionView.setText("确认锁定");
                mHintView.setText("首次锁定需验证关联手机");
            } else if (mode.equals("1")) {
                mActionView.setText("确认解锁");
                mHintView.setText("解除锁定需验证关联手机");
            }

            // A cached masked number for this user is reused; the network query runs only on a
            // cache miss.
            String blurredMobile = SafetyFragment.stringCache.get(account.username);
            if (blurredMobile == null) {
                new QueryBlurredMobileTask(this).execute();
            } else {
                showBlurredMobile(blurredMobile);
            }
            // Only lock mode queries the account up front to obtain a session.
            if (mode.equals("0")) {
                smsRequester.queryAccount(account.username, account.token, smsCallback);
            }
        } else {
            finish();
        }
    }
}
