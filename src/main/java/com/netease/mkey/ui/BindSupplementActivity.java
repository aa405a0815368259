/*
 * Screen that collects the extra proof a binding needs: an SMS code, the serial of an already
 * bound token, or that token's six-digit dynamic password, each shown only when the BindInfo
 * passed in asks for it. onCreate reads the intent extras, shows or hides the three input blocks,
 * and wires the buttons. The bind button validates the needed inputs in a fixed order and hands
 * them to BindAccountTask. Failures appear in a dialog that, when the caller allowed skipping,
 * also offers a way to leave with RESULT_OK.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.netease.mkey.R;
import com.netease.mkey.core.BindInfo;
import com.netease.mkey.core.ValidationException;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.widget.DigitsOnlyInput;
import com.netease.mkey.widget.SixDigitInput;
import com.netease.mkey.widget.SmsCodeValidator;
import app.image2.CountdownTimer;
import com.netease.ps.widget.ThrottledClickListener;

public class BindSupplementActivity extends BaseActivity2 {
    /**
     * Set from extra "1" in onCreate; when true, every info dialog gets a second button that
     * leaves the screen with RESULT_OK without binding.
     */
    boolean canSkip = false;

    @BindView(R.id.sms_code_block)
    protected View mSmsCodeBlock;
    @BindView(R.id.bound_urs_mobile)
    protected TextView mUrsMobileView;
    @BindView(R.id.get_vcode)
    protected Button mGetVCodeButton;
    @BindView(R.id.sms_vcode)
    protected TextView mSmsVCodeView;
    @BindView(R.id.bound_ekey_sn_container)
    protected View mBoundEkeySnContainer;
    @BindView(R.id.bound_ekey_sn)
    protected TextView mBoundEkeySnView;
    @BindView(R.id.bound_ekey_otp_container)
    protected View mBoundEkeyOtpContainer;
    @BindView(R.id.bound_ekey_otp)
    protected TextView mBoundEkeyOtpView;
    @BindView(R.id.bind_button)
    protected View mBindButton;
    @BindView(R.id.bottom_hint_container)
    protected View mBottomHintContainer;
    @BindView(R.id.bind_help)
    protected View mBindHelpButton;

    /**
     * Filled from intent extras in onCreate; bindInfo must be present, because onCreate and the
     * bind listener call its needs checks without a null test.
     */
    BindInfo bindInfo;
    String userName;
    String mobileNumber;
    String serialNumber;
    boolean showBottomHint;
    String sessionToken;
    String subtitle;

    /**
     * Starts a SendVcodeTask for this activity on each click that reaches onThrottledClick.
     */
    private ThrottledClickListener vcodeClickListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            new SendVcodeTask(BindSupplementActivity.this).execute();
        }
    };

    ThrottledClickListener bindClickListener = new ThrottledClickListener() {
        // Checks only the inputs BindInfo asks for, in the order SMS code, serial, password, and
        // throws on the first bad one, so the user sees one error at a time. An input that is not
        // needed stays null in the call to BindAccountTask; for example, when only the password is
        // needed, vcode and serial are passed as null and only the password field is read.
        private void validateAndBind() throws ValidationException {
            String serial = null;
            String vcode = null;
            String otp = null;

            if (bindInfo.needsSmsCode()) {
                SmsCodeValidator smsCodeValidator = new SmsCodeValidator();
                String input = mSmsVCodeView.getText().toString();
                if (!smsCodeValidator.validate(input))
                    throw new ValidationException(smsCodeValidator.getErrorMessage());
                vcode = smsCodeValidator.getValue();
            }
            if (bindInfo.needsEkeySn()) {
                DigitsOnlyInput serialValidator
                        = new DigitsOnlyInput("已绑将军令序列号");
                String input = mBoundEkeySnView.getText().toString();
                if (!serialValidator.validate(input))
                    throw new ValidationException(serialValidator.getErrorMessage());
                serial = serialValidator.getValue();
            }
            if (bindInfo.needsEkeyOtp()) {
                SixDigitInput otpValidator = new SixDigitInput("已绑将军令的动态密码");
                String input = mBoundEkeyOtpView.getText().toString();
                if (!otpValidator.validate(input))
                    throw new ValidationException(otpValidator.getErrorMessage());
                otp = otpValidator.getValue();
            }

            new BindAccountTask(BindSupplementActivity.this, vcode, serial, otp).execute();
        }

        @Override
        protected void onThrottledClick(View v) {
            // A ValidationException becomes an info dialog here, so no task starts until every
            // needed input passes.
            try {
                validateAndBind();
            } catch (ValidationException e) {
                showInfoDialog(e.getReason(), "返回");
            }
        }
    };

    /**
     * Passes no listener for the main button and lets the canSkip field decide whether the skip
     * button appears.
     */
    private void showInfoDialog(String message, String btnText) {
        showDialog(message, btnText, null, canSkip);
    }

    /**
     * The canSkip parameter, not the field, picks the layout. With it, a second button is added
     * whose handler cancels the dialog, reports RESULT_OK and finishes the activity; without it,
     * only the given button and listener are shown.
     */
    final void showDialog(String message, String btnText, DialogInterface.OnClickListener listener, boolean canSkip) {
        if (canSkip) {
            // The trailing false is passed to showMessageWithButtons along with the skip button's
            // listener.
            dialogHelper.showMessageWithButtons(message, btnText, listener, "暂不绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    setResult(RESULT_OK);
                    finish();
                }
            }, false);
        } else {
            dialogHelper.showMessageWithPositive(message, btnText, listener);
        }
    }

    /**
     * Assigned in initVcodeSection; its callbacks drive the label and enabled state of the
     * get-code button.
     */
    CountdownTimer vcodeCountdown;
    long vcodeTimeoutMs = 60 * 1000L;
    long tickIntervalMs = 1000L;

    /**
     * Called only when an SMS code is needed; shows the bound mobile number when BindInfo has one,
     * and hooks the get-code button to vcodeClickListener.
     */
    private void initVcodeSection() {
        if (bindInfo.ursMobile != null)
            mUrsMobileView.setText(bindInfo.ursMobile);

        mGetVCodeButton.setOnClickListener(vcodeClickListener);

        vcodeCountdown = new CountdownTimer() {
            @Override
            public void onTick() {
                // Adding 500 before the integer division rounds the remaining time to the nearest
                // second: 59400 ms shows 59, and 59600 ms shows 60.
                mGetVCodeButton.setText((vcodeCountdown.getRemaining() + 500) / 1000 + "秒后可再次获取");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores the default send label when the wait runs
                // out.
                mGetVCodeButton.setEnabled(true);
                mGetVCodeButton.setText("免费发送短信验证码");
            }

            // Nothing is reset on stop, so the button keeps whatever label and enabled state it
            // had.
            @Override
            public void onStop() {
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_supplement);
        setTitleText("绑定帐号");

        // Injection comes after setContentView because the lookups search the decor view the
        // layout was just placed in.
        BindSupplementActivity$$ViewInjector.inject(this, getWindow().getDecorView());

        Intent intent = getIntent();
        // Extras are read by short string keys. Only "1" and "5" have defaults, false and true;
        // the string extras stay null when absent.
        canSkip = intent.getBooleanExtra("1", false);
        bindInfo = (BindInfo) intent.getSerializableExtra("2");
        userName = intent.getStringExtra("3");
        mobileNumber = intent.getStringExtra("9");
        serialNumber = intent.getStringExtra("4");
        showBottomHint = intent.getBooleanExtra("5", true);
        sessionToken = intent.getStringExtra("6");
        subtitle = intent.getStringExtra("7");

        // Each block is shown or hidden by the same BindInfo check that validateAndBind uses, so a
        // hidden field is never read.
        if (bindInfo.needsSmsCode()) {
            mSmsCodeBlock.setVisibility(View.VISIBLE);
            initVcodeSection();
        } else {
            mSmsCodeBlock.setVisibility(View.GONE);
        }

        if (bindInfo.needsEkeySn()) {
            mBoundEkeySnContainer.setVisibility(View.VISIBLE);
        } else {
            mBoundEkeySnContainer.setVisibility(View.GONE);
        }


        if (bindInfo.needsEkeyOtp()) {
            mBoundEkeyOtpContainer.setVisibility(View.VISIBLE);
        } else {
            mBoundEkeyOtpContainer.setVisibility(View.GONE);
        }

        // Forwards plain clicks to bindClickListener, so the bind button goes through that
        // listener's onThrottledClick path.
        mBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindClickListener.onClick(v);
            }
        });


        // Opens StaticActivity with the help layout id under extra "1" and its title under "2".
        mBindHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BindSupplementActivity.this, StaticActivity.class);
                intent.putExtra("1", R.layout.bind_helps);
                intent.putExtra("2", "绑定帮助");
                startActivity(intent);
            }
        });

    }
}
