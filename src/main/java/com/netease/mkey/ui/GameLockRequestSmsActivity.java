/*
 * Lets the user confirm a game lock or unlock by SMS. onCreate reads the account, a ticket and a
 * mode from extras, sets the hint and button text, and shows the masked mobile number from a
 * shared cache or fetches it. Requesting a code runs RequestVcodeTask, whose countdown in
 * vcodeTimer limits how often codes can be requested. The action button validates the typed code
 * into smsCode and runs VerifySmsCodeTask. In lock mode ("0") a LockManager query first delivers
 * sessionId and sessionKey through smsCallback, and the verify call sends them along.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.GameLockApi;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.fragment.SafetyFragment;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.LockCallback;
import com.netease.mkey.ui.util.LockManager;
import com.netease.mkey.widget.SmsCodeValidator;

import app.image2.CountdownTimer;

public class GameLockRequestSmsActivity extends BaseActivity2 {

    AccountInfo account;
    String ticket;
    EditText mSmsCodeView;
    Button mRequestSmsView;
    Button mActionView;
    TextView mBlurredMobileView;

    String mode;
    TextView mHintView;


    LockManager smsRequester;

    /**
     * A null number hides the label with INVISIBLE rather than GONE, so the label keeps its space
     * in the layout.
     */
    private void showBlurredMobile(String mobile) {
        if (mobile == null) {
            mBlurredMobileView.setVisibility(View.INVISIBLE);
        } else {
            mBlurredMobileView.setText(mobile);
            mBlurredMobileView.setVisibility(View.VISIBLE);
        }
    }

    public void onActionButtonClicked() {
        // The validator is labelled with the field name for its error text. Only a value that
        // passes is stored in smsCode, which the verify task later reads on its background thread.
        SmsCodeValidator validator = new SmsCodeValidator("短信验证码");
        if (validator.validate(mSmsCodeView.getText().toString())) {
            smsCode = validator.getValue();
            new VerifySmsCodeTask(this).execute();
        } else {
            dialogHelper.showMessage(validator.getErrorMessage(), "确定");
        }
    }

    CountdownTimer vcodeTimer = null;

    String smsCode;

    String sessionId;
    String sessionKey;

    public void onRequestForVcodeButtonClicked() {
        // A new request is allowed when no timer was ever started or the last one has stopped.
        // Otherwise the toast gives the seconds left, rounded to the nearest second by adding 500
        // ms: 1499 ms shows 1 and 1500 ms shows 2.
        if (vcodeTimer == null || !vcodeTimer.isRunning()) {
            new RequestVcodeTask(this).execute();
        } else {
            showToast((vcodeTimer.getRemaining() + 500L) / 1000 + "秒后可再次获取验证码");
        }
    }

    /**
     * Receives the outcome of the account query started in lock mode. Success only stores the lock
     * key and ticket for the later verification, while cancelling ends the screen with
     * RESULT_CANCELED.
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
        mSmsCodeView = findViewById(R.id.sms_code);
        mRequestSmsView = findViewById(R.id.request_for_vcode_button);
        mActionView = findViewById(R.id.action_btn);
        mBlurredMobileView = findViewById(R.id.blurred_mobile);
        mHintView = findViewById(R.id.hint);
        mActionView.setOnClickListener(v -> onActionButtonClicked());
        mRequestSmsView.setOnClickListener(v -> onRequestForVcodeButtonClicked());
        setTitleText("手机验证");

        account = AccountInfo.from(getIntent().getSerializableExtra("0"));
        ticket = getIntent().getStringExtra("1");
        mode = getIntent().getStringExtra("2");

        // All three extras are required; if any is missing, the screen closes before any network
        // work starts.
        if (account != null && ticket != null &&  mode != null) {
            smsRequester = new LockManager(this);

            if (mode.equals("0")) {
                mActionView.setText("确认锁定");
                mHintView.setText("首次锁定需验证关联手机");
            } else if (mode.equals("1")) {
                mActionView.setText("确认解锁");
                mHintView.setText("解除锁定需验证关联手机");
            }

            // A cached masked number for this username is shown directly; only a miss starts
            // QueryBlurredMobileTask.
            String blurredMobile = SafetyFragment.stringCache.get(account.username);
            if (blurredMobile == null) {
                new QueryBlurredMobileTask(this).execute();
            } else {
                showBlurredMobile(blurredMobile);
            }
            // Only lock mode fetches the session values, so unlock verification is submitted with
            // sessionId and sessionKey still null.
            if (mode.equals("0")) {
                smsRequester.queryAccount(account.username, account.token, smsCallback);
            }
        } else {
            finish();
        }
    }

    // Sends the SMS code for the lock action; another may be asked for after 60 seconds.
    private static class RequestVcodeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private final GameLockRequestSmsActivity activity;
        private final GameLockApi api;

        RequestVcodeTask(GameLockRequestSmsActivity activity) {
            this.activity = activity;
            api = new GameLockApi(activity, activity.dataStore.getUserId());
        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
            return api.requestSmsCode(activity.account.key, activity.ticket, activity.mode);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
            // On failure the server message is shown and no countdown starts, so the button can be
            // pressed again at once.
            if (!result.hasValue) {
                activity.dialogHelper.showMessage(result.message, "确定");
                return;
            }
            // The 60000 ms run with 1000 ms ticks relabels the button each second. onStop and
            // onFinish both restore its label, and the click handler checks isRunning on this
            // timer.
            activity.vcodeTimer = new CountdownTimer() {
                public void onTick() {
                    activity.mRequestSmsView.setText((getRemaining() + 500L) / 1000 + "秒");
                }

                public void onStop() {
                    onFinish();
                }

                public void onFinish() {
                    activity.mRequestSmsView.setText("获取验证码");
                }
            }.start(60000L, 1000L);
        }
    }

    // Checks the code and turns the lock on ("0") or off ("1"); the lock screen takes RESULT_OK.
    private static class VerifySmsCodeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private final GameLockRequestSmsActivity activity;
        private final GameLockApi api;

        VerifySmsCodeTask(GameLockRequestSmsActivity activity) {
            this.activity = activity;
            api = new GameLockApi(activity, activity.dataStore.getUserId());
        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
            // The flag after the ticket is true only in lock mode, so the same call both locks and
            // unlocks, carrying the SMS code and the values captured by smsCallback.
            return api.submitVerification(activity.dataStore.getUserId(), activity.account.key, activity.ticket,
                    "0".equals(activity.mode), true, activity.smsCode, activity.sessionId, activity.sessionKey);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
            // A failed check keeps the screen open with the server message, so the user can retype
            // the code.
            if (!result.hasValue) {
                activity.dialogHelper.showMessage(result.message, "确定");
                return;
            }
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    private static class QueryBlurredMobileTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private final GameLockRequestSmsActivity activity;
        private final ServerApi api;

        QueryBlurredMobileTask(GameLockRequestSmsActivity activity) {
            this.activity = activity;
            api = new ServerApi(activity, activity.dataStore.getServerTimeOffset());
        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
            try {
                return api.requestWithField(activity.dataStore.getUserId(), activity.account.key);
            } catch (ServerApi.ApiException e) {
                // An ApiException is turned into an error result, so onPostExecute handles both
                // outcomes the same way.
                return new DataStructure.ResultBuilder<String>().setDefaultError(e.getErrorMessage());
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
            if (result.hasValue) {
                SafetyFragment.stringCache.put(activity.account.key, result.value);
            }
            activity.showBlurredMobile(result.value);
        }
    }
}
