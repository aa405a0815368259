/*
 * Binds an account with only an SMS verification code, used with a bound mobile number. The
 * launching intent supplies the account, a skip flag and the mobile number, which here sits under
 * key "3". The bind button validates the code inline and passes it, with device values from
 * dataStore, to MibaoBindTask. The code button uses the same countdown scheme as the other verify
 * screen, but its own static lastSendTime. While the countdown runs, a tap only shows the seconds
 * left; otherwise SendMibaoVcodeTask is started without any session id.
 */
package com.netease.mkey;

import android.app.Activity;
import android.content.DialogInterface;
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

public class BindVerifyMibaoV2Activity extends BaseActivity {

    String account;
    boolean canSkip;
    /**
     * Taken from intent extra "3", which on this screen is a string rather than an AccountInfo.
     */
    private String boundMobile;
    CountDownTimer vcodeTimer;
    /**
     * countdownMillis must equal the 60000 ms passed to start in onCreate; tickIntervalMillis is
     * used only when onResume restarts the countdown.
     */
    long countdownMillis = 60000, tickIntervalMillis = 100;
    /**
     * Static and separate from the other verify screen's field, so each screen keeps its own
     * resend interval across instances.
     */
    static long lastSendTime = 0;

    /**
     * Cancelled and cleared in onPause; null means there is nothing to cancel.
     */
    CancellableTask pendingTask = null;

    /**
     * With canSkip, the "暂不绑定" button finishes with RESULT_OK, so a skip reports the same code as
     * success.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_verify_mibao_v2);
        setHeaderTitle("绑定帐号");

        final Bundle extras = getIntent().getExtras();
        account = extras.getString("1");
        canSkip = extras.getBoolean("2");
        boundMobile = extras.getString("3");

        ((TextView) findViewById(R.id.bound_urs_mobile)).setText(boundMobile);

        ((Button) findViewById(R.id.bind_button))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no separate validateInputs here, because the SMS code is the
                        // only input.
                        final VcodeValidator vcodeValidator = new VcodeValidator();
                        if (!vcodeValidator.validate(getInputText(R.id.sms_vcode))) {
                            // The validator message becomes the title, and "重新填写" the body.
                            showErrorDialog(vcodeValidator.getErrorMessage(), "重新填写", canSkip);
                            return;
                        }

                        new MibaoBindTask(BindVerifyMibaoV2Activity.this, account, dataStore.getDeviceId(),
                                dataStore.getSerialNumber(), dataStore.getSecretKey(),
                                dataStore.getSessionKey(), vcodeValidator.getValue())
                                .execute();
                    }
                });

        // Start the resend countdown on the SMS code button
        lastSendTime = SystemClock.elapsedRealtime();
        final Button vcodeButton = (Button) findViewById(R.id.get_vcode);
        vcodeTimer = new CountDownTimer() {

            @Override
            public void onFinish() {
                vcodeButton.setText("免费发送短信验证码");
            }

            @Override
            public void onTick() {
                // (remaining + 500) / 1000 rounds to the nearest second; for example, 30499 ms
                // shows 30 and 30500 shows 31.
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
                // During the countdown a tap only shows the seconds left; nothing is sent.
                if (vcodeTimer.isRunning()) {
                	dialogHelper.showToast(((vcodeTimer.getRemainingMillis()
                            + 500) / 1000)
                            + "秒后可再次获取", Toast.LENGTH_SHORT);
                } else {
                    new SendMibaoVcodeTask(BindVerifyMibaoV2Activity.this,
                            dataStore.getDeviceId(), account, dataStore.getSessionKey()).execute();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        // Stopped while paused; onResume recomputes the remaining time from lastSendTime.
        vcodeTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the countdown if the resend interval has not run out yet
        long left = lastSendTime + countdownMillis
                - SystemClock.elapsedRealtime();
        // Example: a send at 5000 with a resume at 50000 leaves 5000 + 60000 - 50000 = 15000 ms. A
        // resume at 65000 or later leaves 0 or less, and no countdown starts.
        if (left > 0)
            vcodeTimer.start(left, tickIntervalMillis);
    }
}
