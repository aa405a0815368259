/*
 * Shows the time left on a locked account and lets the user unlock it. newInstance stores the
 * account and an absolute deadline measured on the SystemClock.elapsedRealtime clock. a reads them
 * back, binds the views and starts a countdown for the gap between the deadline and now, ticking
 * every 1000 ms. Each tick splits the remaining seconds into days and hours:minutes:seconds, and
 * onFinish switches the activity to its default lock fragment. The unlock control asks for
 * confirmation, requests a code and then runs UnlockAccountTask. s pauses the countdown and t
 * resumes it.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.ui.util.LockCallback;
import com.netease.mkey.ui.util.LockManager;
import com.netease.ps.widget.CountdownTimer;
import com.netease.ps.widget.ThrottledClickListener;

public class LockUrsLockedFragment extends BaseFragment {
    public LockUrsLockedFragment() {
    }

    @InjectView(R.id.remaining_time_days)
    protected TextView mRemainingTimeDaysView;
    @InjectView(R.id.remaining_time_day)
    protected View mRemainingTimeDayView;
    @InjectView(R.id.remaining_time_hms)
    protected TextView mRemainingTimeHMSView;

    @InjectView(R.id.unlock)
    protected View mUnlockButton;

    AccountInfo account;
    private long deadline;
    private CountdownTimer countdown = new CountdownTimer() {
        @Override
        public void onTick() {
            // The time is rounded up to whole seconds, then clamped at zero so the display stops
            // at 00:00:00 instead of going negative once the deadline has passed.
            long seconds = (getRemaining() + 999) / 1000;
            if (seconds < 0)
                seconds = 0;

            // For example, 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, shown as the
            // day count 1 plus 01:01:01.
            long days = seconds / 86400;
            long hours = (seconds / 3600) % 24;
            long minutes = (seconds / 60) % 60;
            seconds = seconds % 60;

            // The day number and its label are shown or hidden together, and both are hidden when
            // less than one full day remains.
            if (days > 0) {
                mRemainingTimeDaysView.setVisibility(View.VISIBLE);
                mRemainingTimeDayView.setVisibility(View.VISIBLE);
                mRemainingTimeDaysView.setText(Html.fromHtml("<b>" + days + "</b>"));
            } else {
                mRemainingTimeDaysView.setVisibility(View.GONE);
                mRemainingTimeDayView.setVisibility(View.GONE);
            }

            // Locale.ENGLISH makes %02d print ASCII digits whatever the device locale is.
            mRemainingTimeHMSView.setText(Html.fromHtml(String.format(Locale.ENGLISH,
                    "<b>%02d:%02d:%02d</b>", hours, minutes, seconds)));
        }

        @Override
        public void onFinish() {
            ((LockUrsActivity) k()).showDefaultLockFragment();
        }

        @Override
        public void onStart() {

        }
    };
    private View rootView;

    /**
     * Keys "1" and "2" must match the keys that a reads back.
     */
    public static final LockUrsLockedFragment newInstance(AccountInfo account,
                                                             long deadline) {
        LockUrsLockedFragment f = new LockUrsLockedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("1", account);
        bundle.putLong("2", deadline);
        f.g(bundle);
        return f;
    }

    private LockManager requester;

    /**
     * Only extra, otp and sid reach UnlockAccountTask; challenge and serverAnswered are ignored.
     */
    final void sendUnlockCode() {
        requester.requestCode(account.id, account.name,
                new LockCallback() {

                    @Override
                    public void onPrepare() {
                    }

                    @Override
                    public void onComplete(String extra, byte[] otp, String challenge,
                                           String sid, boolean serverAnswered) {
                        new UnlockAccountTask(LockUrsLockedFragment.this, extra,
                                otp, sid).execute();
                    }

                });
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LockUrsActivity) k()).showTitle("帐号锁定中");

        account = (AccountInfo) j().getSerializable("1");
        deadline = j().getLong("2", 0L);

        rootView = inflater.inflate(R.layout.lock_urs_locked, container, false);
        ButterKnife.inject(this, rootView);

        requester = new LockManager(k());

        mUnlockButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Only the positive choice calls sendUnlockCode; the negative choice passes a null
                // listener.
                dialogHelper.showConfirm("是否解除帐号 " + account.name + " 的锁定", "是",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendUnlockCode();
                            }
                        }, "否", null, true);
            }
        });

        // The countdown starts only after the views are bound, because onTick writes to them. Its
        // duration is the deadline minus the current elapsedRealtime, a clock that keeps counting
        // through device sleep.
        countdown.start(deadline - SystemClock.elapsedRealtime(), 1000);

        return rootView;
    }

    /**
     * The countdown is paused before the superclass call, and t below resumes it, so ticks stop
     * while the fragment is in this state.
     */
    @Override
    public void s() {
        countdown.pause();
        super.s();
    }

    @Override
    public void t() {
        countdown.resume();
        super.t();
    }
}
