/*
 * Shows a countdown until an account lock expires and lets the user lift the lock sooner.
 * newInstance stores the account entry and a deadline in the arguments, and onCreateView reads
 * them back, binds the views and starts the countdown. Tapping unlock asks for confirmation.
 * startUnlock then logs in through LoginHelper and, on success, runs UnlockTask, which checks the
 * server time and asks the account API to clear the lock. The task's result decides whether to
 * repeat the login, go back to the lock screen, show an error or close the activity. When the
 * countdown finishes, the activity switches back to its default lock screen.
 */
package com.netease.mkey.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.ui.LockUrsActivity;
import com.netease.mkey.core.AccountApi;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.util.LoginHelper;

import app.image2.CountdownTimer;
import app.image2.ViewUtils;

import java.util.Locale;

public class LockUrsLockedFragment extends BaseProgressFragment {
    @BindView(R.id.remaining_time_days)
    protected TextView mRemainingTimeDaysView;
    @BindView(R.id.remaining_time_day)
    protected View mRemainingTimeDayView;
    @BindView(R.id.remaining_time_hms)
    protected TextView mRemainingTimeHMSView;
    @BindView(R.id.unlock)
    protected View mUnlockButton;
    private View rootView;
    private LoginHelper lockHelper;

    /**
     * Deadline on the SystemClock.elapsedRealtime clock in milliseconds, because the remaining
     * time is taken as deadline minus elapsedRealtime.
     */
    private long deadline;

    private DataStructure.EncodedEntry accountInfo;

    /**
     * Redraws the days and H:M:S labels on each tick and hands control back to the activity once
     * time runs out.
     */
    private CountdownTimer countDown = new CountdownTimer() {
        @Override
        public void onStop() {
        }

        @Override
        public void onFinish() {
            ((LockUrsActivity) getActivity()).showLockFragmentDefault();
        }

        @Override
        public void onTick() {
            // Rounds up to whole seconds, so 1500 ms left shows as 2 seconds and 1 ms shows as 1
            // second. A negative remainder is clamped to zero.
            long totalSeconds = (getRemaining() + 999) / 1000;
            if (totalSeconds < 0) {
                totalSeconds = 0;
            }

            // Example: 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, shown as a day
            // count of 1 and 01:01:01.
            long remainingDays = totalSeconds / (3600 * 24);
            long remainingHours = totalSeconds / 3600 % 24;
            long remainingMinutes = (totalSeconds / 60 % 60);
            long remainingSeconds = totalSeconds % 60;

            // The day count and its label are hidden when less than a day remains, so only H:M:S
            // shows.
            if (remainingDays > 0) {
                mRemainingTimeDaysView.setVisibility(View.VISIBLE);
                mRemainingTimeDayView.setVisibility(View.VISIBLE);
                mRemainingTimeDaysView.setText(Html.fromHtml("<b>" + remainingDays + "</b>"));
            } else {
                mRemainingTimeDaysView.setVisibility(View.GONE);
                mRemainingTimeDayView.setVisibility(View.GONE);
            }

            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
            mRemainingTimeHMSView.setText(Html.fromHtml(String.format(Locale.ENGLISH,
                    "<b>%02d:%02d:%02d</b>", remainingHours, remainingMinutes, remainingSeconds)));
        }
    };

    /**
     * The entry and deadline travel as arguments under the keys "1" and "2", which onCreateView
     * reads back.
     */
    public static final LockUrsLockedFragment newInstance(DataStructure.EncodedEntry accountInfo, long deadline) {
        LockUrsLockedFragment fragment = new LockUrsLockedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("1", accountInfo);
        bundle.putLong("2", deadline);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LockUrsActivity) getActivity()).showMessage("账号锁定中");
        // A missing deadline reads as 0, which makes the remaining time negative and the display
        // show zero.
        accountInfo = (DataStructure.EncodedEntry) getArguments().getSerializable("1");
        deadline = getArguments().getLong("2", 0);

        rootView = inflater.inflate(R.layout.fragment_lock_urs_locked, container, false);
        ButterKnife.bind(this, rootView);

        lockHelper = new LoginHelper(getActivity());

        mUnlockButton.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                // The dialog offers yes and no buttons. Only yes starts the unlock, and no only
                // closes the dialog.
                loadingDialog.showMessageWithButtons("是否解除账号 " + accountInfo.value + " 的锁定",
                        "是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startUnlock();
                            }
                        }, "否", null, true);
            }
        });

        // Ticks once per second for whatever time is left before the deadline.
        countDown.start(deadline - SystemClock.elapsedRealtime(), 1000);
        return rootView;
    }

    @Override
    public void onPause() {
        // The countdown is reset on pause and restarted on resume, so ticks stop touching the
        // views while the fragment is in the background.
        countDown.reset();
        super.onPause();
    }

    @Override
    public void onResume() {
        countDown.restart();
        super.onResume();
    }

    /**
     * The entry's key and value are passed to the login. A cancelled login does nothing and leaves
     * the locked screen in place.
     */
    private void startUnlock() {
        lockHelper.login(accountInfo.key, accountInfo.value, new LoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess(String username, byte[] payload, String iv, String digest,
                                  boolean warned) {
                // The login digest becomes the unlock token. The iv and the warned flag are not
                // used here.
                new UnlockTask(username, payload, digest).execute();
            }

            @Override
            public void onLoginCancel() {
            }
        });
    }


    /**
     * Runs the unlock request off the main thread and always returns a ResultBuilder, either with
     * a value or with an error code and message.
     */
    private class UnlockTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<Integer>> {
        private String userName;
        private byte[] payload;
        private String token;

        public UnlockTask(String userName, byte[] payload, String token) {
            this.userName = userName;
            this.payload = payload;
            this.token = token;
        }

        @Override
        protected DataStructure.ResultBuilder<Integer> doInBackground(Void... params) {
            ServerApi serverApi = new ServerApi(getActivity(),
                    AppHolder.getApp().getDatabase().getServerTimeOffset());

            try {
                // The server time check is fatal only for the codes 65537 and 65541. Other check
                // errors fall through to the unlock request.
                serverApi.verifyTime(AppHolder.getApp().getDatabase().getServerTimeOffset());
            } catch (ServerApi.ApiException e) {
                if (e.getCode() == 65537 || e.getCode() == 65541) {
                    DataStructure.ResultBuilder<Integer> result = new DataStructure.ResultBuilder<>();
                    result.setDefaultError(e.getErrorMessage());
                    return result;
                }
            }

            AccountApi accountApi = new AccountApi(getActivity());
            try {
                // The false argument asks for the lock to be cleared. A response without a value
                // is copied into a new error result with its code and message.
                DataStructure.ResultBuilder response = accountApi.setLockState(userName, payload, token, false);
                if (response.hasValue) {
                    return response;
                } else {
                    DataStructure.ResultBuilder<Integer> result = new DataStructure.ResultBuilder<>();
                    result.setError(response.code, response.message);
                    return result;
                }
            } catch (AccountApi.ApiException e) {
                DataStructure.ResultBuilder<Integer> result = new DataStructure.ResultBuilder<>();
                result.setDefaultError(e.getErrorMessage());
                return result;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("正在解除锁定，请稍候...");
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<Integer> result) {
            super.onPostExecute(result);

            // Skips all UI work when the fragment can no longer show it.
            if (isUnavailable()) {
                return;
            }

            dismissProgressDialog();
            if (!result.hasValue) {
                // Code 65540 drops the stored account for this key and starts the login again from
                // the beginning.
                if (result.code == 65540L) {
                    lockHelper.removeAccount(accountInfo.key);
                    startUnlock();
                } else if (result.code == 2L) {
                    ((LockUrsActivity) getActivity()).showLockFragment(true);
                    loadingDialog.showNonCancelableMessage(result.message, "返回");
                } else {
                    loadingDialog.showNonCancelableMessage(result.message, "返回");
                }
                return;
            }

            // Records 0 for this account in the shared SafetyFragment cache once the unlock
            // succeeds.
            SafetyFragment.longCache.put(accountInfo.key, 0L);

            loadingDialog.showNonCancelableMessageWithPositive("解锁成功", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the activity after the user confirms ends the lock flow.
                            getActivity().finish();
                        }
                    });
        }
    }

}
