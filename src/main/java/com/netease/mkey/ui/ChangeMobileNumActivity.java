/*
 * Moves the account to a new mobile number in two steps: request an SMS code for the number, then
 * submit the number with that code. Both buttons validate input first and start an AsyncTask that
 * calls ServerApi; a failed result shows the server message in a dialog. A successful code request
 * locks the request button behind a 60-second countdown that pauses and resumes with the activity.
 * A successful change stores the new number and shows a notice whose OK button ends the activity
 * with RESULT_OK.
 */
package com.netease.mkey.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.netease.mkey.R;
import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.view.CheckerView;
import com.netease.mkey.widget.NumberCodeValidator;
import com.netease.mkey.widget.Validator;
import com.netease.ps.widget.ProgressDialog;

import app.image2.CountdownTimer;

public class ChangeMobileNumActivity extends BaseActivity2 {
    @BindView(R.id.mobile_num)
    protected EditText mMobileNum;
    @BindView(R.id.vcode)
    protected EditText mVcode;
    @BindView(R.id.btn_confirm)
    protected Button mConfirmButton;
    @BindView(R.id.request_for_vcode_button)
    Button mRequestVcodeButton;

    ProgressDialog timer;
    /**
     * Stays null until the first successful code request, which is why onPause and onPostResume
     * test it before use.
     */
    CountdownTimer vcodeCountdown = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mobile_num);
        setTitleText("更换手机号");
        // Injection binds the fields and also installs both buttons' click listeners, so this call
        // is what makes them respond.
        ChangeMobileNumActivity$$ViewInjector.inject(this, getWindow().getDecorView());
    }

    @OnClick(R.id.btn_confirm)
    void onConfirmClick(View view) {
        String vcode = ((EditText) findViewById(R.id.vcode)).getText().toString();

        // The code must be 6 to 20 digits: "12345" breaks the minimum length, and "12345a" breaks
        // the digit pattern.
        Validator vcodeValidator = new Validator("验证码");
        vcodeValidator.setMinLength(6, "验证码不短于6位！")
                .setMaxLength(20, "验证码不能长于20位！")
                .setRequired(false, null)
                .setPattern("^[0-9]{6,20}$", "验证码必须是整数，请检查您填写的内容！");

        // The code is checked before the number, so only the code's error shows when both are
        // wrong; the task starts only when both pass.
        if (!vcodeValidator.validate(vcode)) {
            dialogHelper.showMessage(vcodeValidator.getErrorMessage(), "返回");
        } else {
            String mobileNum = mMobileNum.getText().toString();
            NumberCodeValidator mobileNumValidator = new NumberCodeValidator("手机号码", false);
            if (!mobileNumValidator.validate(mobileNum)) {
                dialogHelper.showMessage(mobileNumValidator.getErrorMessage(), "返回");
            } else {
                new ChangeMobileTask(this, dataStore.getDeviceId(), mobileNum, vcode).execute();
                // The analytics event is sent when the task starts, before the server has
                // answered.
                Analytics.track(new AnalyticsEvent("Event_ChangeMobile_Register", null));
            }
        }
    }

    @OnClick(R.id.request_for_vcode_button)
    void onRequestVcodeClick(View view) {
        // Only the number is needed to ask for a code; the code field is not read here.
        NumberCodeValidator mobileNumValidator = new NumberCodeValidator("手机号码", false);
        if (!mobileNumValidator.validate(mMobileNum.getText().toString())) {
            dialogHelper.showMessage(mobileNumValidator.getErrorMessage(), "返回");
        } else {
            new RequestVcodeTask(this, mMobileNum.getText().toString()).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown is paused here and resumed in onPostResume, in both places only once it
        // exists.
        if (vcodeCountdown != null) vcodeCountdown.pause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (vcodeCountdown != null) vcodeCountdown.resume();
    }

    /**
     * Notice shown after a successful change. It cannot be cancelled, and onCheckClick keeps its
     * OK button's enabled state equal to the checkbox.
     */
    public static class NoticeDialogFragment extends DialogFragment {
        public static NoticeDialogFragment newInstance() {
            NoticeDialogFragment fragment = new NoticeDialogFragment();
            return fragment;
        }

        @BindView(R.id.check_confirm)
        protected CheckerView mCheckerView;
        @BindView(R.id.btn_ok)
        protected Button mButtonOk;

        /**
         * Flips the checkbox, then sets the OK button to match: ticked enables it, unticked
         * disables it.
         */
        @OnClick(R.id.check_container)
        void onCheckClick(View view) {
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
            // Injection runs on this root before it is returned, so the fields and click handlers
            // are ready when the dialog shows.
            View rootView = inflater.inflate(R.layout.change_mobile_num_notice_dialog, null);
            ChangeMobileNumActivity$NoticeDialogFragment$$ViewInjector.inject(this, rootView);

            return rootView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(1, R.style.DialogTheme);
            // Not cancelable, so back presses and outside touches do not close it; the OK button
            // ends it.
            this.setCancelable(false);
        }

        @OnClick(R.id.btn_ok)
        void onButtonClick(View view) {
            // Closes the notice, then ends the whole screen with RESULT_OK so the caller learns
            // the change was accepted.
            dismiss();
            getActivity().setResult(RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Written from its caller: sends the SMS code to the new number; another may be asked for after
     * 60 seconds.
     */
    static class RequestVcodeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        /**
         * The task keeps the activity and reaches into its fields and helpers from onPostExecute.
         */
        private final ChangeMobileNumActivity activity;
        private final String mobileNum;

        RequestVcodeTask(ChangeMobileNumActivity activity, String mobileNum) {
            this.activity = activity;
            this.mobileNum = mobileNum;
        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
            // Runs off the main thread; the device id comes from the activity's data store.
            return new ServerApi(activity).requestMobileChangeVcode(activity.dataStore.getDeviceId(), mobileNum);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
            // On failure the server message is shown and the button is left as it was.
            if (!result.hasValue) {
                activity.dialogHelper.showMessage(result.message, "返回");
                return;
            }
            // The current label is saved so onFinish can restore it.
            final CharSequence text = activity.mRequestVcodeButton.getText();
            activity.mRequestVcodeButton.setEnabled(false);
            // Stored on the activity so its onPause and onPostResume can pause and resume it.
            activity.vcodeCountdown = new CountdownTimer() {
                public void onTick() {
                    // Rounds to the nearest second: 30499 ms remaining shows 30, and 30500 ms
                    // shows 31.
                    activity.mRequestVcodeButton.setText((getRemaining() + 500) / 1000 + "秒后可再次获取");
                }

                // A stop is handled like the end of the wait, restoring the label and enabled
                // state.
                public void onStop() {
                    onFinish();
                }

                public void onFinish() {
                    activity.mRequestVcodeButton.setText(text);
                    activity.mRequestVcodeButton.setEnabled(true);
                }
            }.start(60000, 1000);
        }
    }

    /**
     * Written from its caller: registers the new number with its SMS code; the change is then
     * pending (the first screen shows it and its countdown) and the notice tells so.
     */
    static class ChangeMobileTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private final ChangeMobileNumActivity activity;
        private final String deviceId;
        private final String mobileNum;
        private final String vcode;

        ChangeMobileTask(ChangeMobileNumActivity activity, String deviceId, String mobileNum, String vcode) {
            this.activity = activity;
            this.deviceId = deviceId;
            this.mobileNum = mobileNum;
            this.vcode = vcode;
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog stays up while the request runs.
            activity.showProgress("正在提交...");
        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
            return new ServerApi(activity).changeMobile(deviceId, mobileNum, vcode);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
            // Progress is dismissed before either branch, so neither outcome leaves it showing.
            activity.dismissProgress();
            if (!result.hasValue) {
                activity.dialogHelper.showMessage(result.message, "返回");
                return;
            }
            // Only after success does the task turn on the sync toggle and store the new number,
            // then show the notice; the activity is finished from that notice.
            activity.dataStore.setSyncToggle(true);
            activity.dataStore.setNewMobileNum(mobileNum);
            NoticeDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "notice");
        }
    }
}
