/*
 * Confirms an account binding with an SMS verification code, plus the serial number and OTP of an
 * already bound token when the account has one. The launching intent supplies the account, a skip
 * flag, an AccountInfo, a session id and the bound mobile number shown on screen. A countdown on
 * the code button limits resending: while it runs, a tap only shows the seconds left; otherwise
 * SendVcodeTask is started. onPause stops the countdown. The static lastSendTime, recorded in
 * onCreate, lets onResume restart it with whatever time remains.
 */
package com.netease.mkey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.netease.ps.util.CancellableTask;
import com.netease.ps.util.CountDownTimer;

public class BindVerifyActivity extends BaseActivity {

    String account;
    boolean canSkip;
    /**
     * Taken from intent extra "4"; used only for code resend requests.
     */
    String sessionId;
    private AccountInfo bindInfo;
    private String boundMobile;
    /**
     * Created in onCreate, stopped in onPause and restarted in onResume, so onCreate must run
     * before either of those.
     */
    CountDownTimer vcodeTimer;
    /**
     * countdownMillis must match the 60000 ms that onCreate passes to start, or resumed countdowns
     * would disagree with the first one. tickIntervalMillis applies only to countdowns restarted
     * in onResume.
     */
    long countdownMillis = 60000, tickIntervalMillis = 100;
    /**
     * Static, so it is shared by every instance of this class in the process. It is back to 0
     * after the process restarts, and then onResume computes a negative time left and starts no
     * countdown.
     */
    static long lastSendTime = 0;

    /**
     * Cancelled and cleared in onPause; null means there is nothing to cancel.
     */
    CancellableTask pendingTask = null;

    /**
     * With canSkip, adds a "暂不绑定" button that closes the dialog and finishes with RESULT_OK,
     * reporting a skip with the same code as success.
     */
    final void showAlertDialog(String title, String message,
            DialogInterface.OnClickListener handler, boolean canSkip) {
        if (canSkip) {
            dialogHelper.showTwoButtonDialog(title, message, handler,
                    "暂不绑定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    },
                    false);
        } else {
            dialogHelper.showOneButtonDialog(title, message, handler);
        }
    }

    private void showErrorDialog(String title, String message,
            boolean canSkip) {
        showAlertDialog(title, message, null, canSkip);
    }

    private String getInputText(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * The SMS code is always required and is checked first. The token serial and OTP are checked
     * only while their sections are visible. Errors carry only the validator message, and a hidden
     * section leaves its field null.
     */
    final ApiResult validateInputs() {
        VerifyBindParams params = new VerifyBindParams(this);
        // Cleared explicitly so that hidden sections send null.
        params.ekeySn = null;
        params.ekeyOtp = null;

        final VcodeValidator vcodeValidator = new VcodeValidator();
        if (!vcodeValidator.validate(getInputText(R.id.sms_vcode))) {
            return new ApiResult().setError(vcodeValidator.getErrorMessage());
        }

        params.vcode = vcodeValidator.getValue();

        SnValidator snValidator;
        if (findViewById(R.id.bound_ekey_sn_container).getVisibility() != View.GONE) {
            snValidator = new SnValidator("已绑将军令序列号");
            if (!snValidator.validate(getInputText(R.id.bound_ekey_sn))) {
                return new ApiResult().setError(snValidator.getErrorMessage());
            }
            params.ekeySn = snValidator.getValue();
        }

        if (findViewById(R.id.bound_ekey_otp_container).getVisibility() != View.GONE) {
            final OtpValidator validator = new OtpValidator("已绑将军令动态密码");
            if (!validator.validate(getInputText(R.id.bound_ekey_otp))) {
                return new ApiResult().setError(validator.getErrorMessage());
            }
            params.ekeyOtp = validator.getValue();
        }
        return new ApiResult().setData(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_verify);
        setHeaderTitle("绑定帐号");

        final Bundle extras = getIntent().getExtras();
        account = extras.getString("1");
        canSkip = extras.getBoolean("2");
        sessionId = extras.getString("4");
        boundMobile = extras.getString("5");
        bindInfo = (AccountInfo) extras.getSerializable("3");

        ((TextView) findViewById(R.id.bound_urs_mobile)).setText(boundMobile);

        // Token states 0 and 2 hide both token inputs, which makes validateInputs skip them.
        if (bindInfo.ekeyState == 2
                || bindInfo.ekeyState == 0) {
            findViewById(R.id.bound_ekey_sn_container).setVisibility(View.GONE);
            findViewById(R.id.bound_ekey_otp_container)
                    .setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.bind_button))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiResult vr = validateInputs();
                        // On failure the validator message becomes the dialog title and "重新填写" the
                        // body.
                        if (vr.code != 0) {
                            showErrorDialog(vr.message, "重新填写", canSkip);
                            return;
                        }
                        VerifyBindParams p = (VerifyBindParams) vr.data;
                        // The device values are read from dataStore at click time. The SMS code
                        // and any token values come from the validated params.
                        new VerifyBindTask(BindVerifyActivity.this, account, dataStore.getDeviceId(),
                                dataStore.getSerialNumber(), dataStore.getSecretKey(),
                                dataStore.getSessionKey(), p.vcode, p.ekeySn, p.ekeyOtp)
                                .execute();
                    }
                });

        // Start the resend countdown on the SMS code button
        lastSendTime = SystemClock.elapsedRealtime();
        // Captured in the timer callbacks below, which update this button's label.
        final Button vcodeButton = (Button) findViewById(R.id.get_vcode);
        vcodeTimer = new CountDownTimer() {

            @Override
            public void onFinish() {
                vcodeButton.setText("免费发送短信验证码");
            }

            @Override
            public void onTick() {
                // Adding 500 before dividing rounds to the nearest second. For example, 59400 ms
                // left shows 59, and 59600 ms shows 60.
                vcodeButton.setText((vcodeTimer.getRemainingMillis() + 500) / 1000 + "秒后可再次获取");
            }

            @Override
            public void onCancel() {
                vcodeButton.setText("免费发送短信验证码");
            }

        }.start(60000L, 1000L);
        vcodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown runs, a tap only shows the remaining seconds, using the same
                // rounding as the label, and sends nothing.
                if (vcodeTimer.isRunning()) {
                	dialogHelper.showToast(((vcodeTimer.getRemainingMillis()
                            + 500) / 1000)
                            + "秒后可再次获取", Toast.LENGTH_SHORT);
                } else {
                    // The resend request carries the session id from intent extra "4".
                    new SendVcodeTask(BindVerifyActivity.this, dataStore.getDeviceId(),
                            account, sessionId, dataStore.getSessionKey())
                            .execute();
                }
            }
        });

        ((Button) findViewById(R.id.unbind_urs_mobile_help)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent intent = new Intent(BindVerifyActivity.this,
                                UnbindUrsMobileHelpActivity.class);
                        startActivity(intent);
                    }
                });

    }

    @Override
    protected void onPause() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        // The timer is stopped while paused. onResume rebuilds it from lastSendTime, so time spent
        // away still counts against the interval.
        vcodeTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first display it calls start again with
        // nearly the full interval.
        super.onResume();
        // Resume the countdown if the resend interval has not run out yet
        long left = lastSendTime + countdownMillis
                - SystemClock.elapsedRealtime();
        // Example: lastSendTime 10000 and now 35000 give 10000 + 60000 - 35000 = 25000 ms, so the
        // countdown restarts for 25 s. At now 70000 or later, left is 0 or less and the button
        // stays ready to send.
        if (left > 0)
            vcodeTimer.start(left, tickIntervalMillis);
    }
}
