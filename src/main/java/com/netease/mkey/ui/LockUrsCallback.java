/*
 * Implements LockCallback. A successful login hands over the ticket, the private key and the lock
 * key, and onSuccess runs the status query off the main thread. The background step returns either
 * a LockStatus or an error message, and onPostExecute tells the two apart by their type.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.netease.mkey.core.AccountApi;
import com.netease.mkey.fragment.SafetyFragment;
import com.netease.mkey.ui.util.LockCallback;

/**
 * Written from its caller: with the account's session it asks the server for the account's lock
 * state and shows the lock screen that fits. An unlocked account gets the lock screen; a locked one
 * the countdown of the lock this app set while it runs, else the unlock screen. A query that fails
 * shows its message over the lock screen; a cancelled login closes the screen.
 */
public class LockUrsCallback implements LockCallback {
    private final LockUrsActivity activity;

    public LockUrsCallback(LockUrsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final String ticket, final byte[] privateKey, String dyncode, final String lockKey,
                          boolean captchaVerified) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Returning Object lets one result carry either outcome; an ApiException
                    // becomes its message string.
                    return new AccountApi(activity).getAccountStatus(ticket, privateKey, lockKey);
                } catch (AccountApi.ApiException e) {
                    return e.getErrorMessage();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // A finishing activity is not given any fragment.
                if (activity.isFinishing()) return;
                if (!(result instanceof AccountApi.LockStatus)) {
                    activity.showToast((String) result);
                    activity.showLockFragmentDefault();
                } else if (Integer.valueOf(1).equals(((AccountApi.LockStatus) result).lockType)) {
                    activity.showLockFragmentDefault();
                } else {
                    // The cached deadline, keyed by the account key, is measured on the
                    // elapsedRealtime clock. The countdown is shown only while that deadline is
                    // still ahead: a deadline of 120000 with a current time of 90000 shows the
                    // countdown, while a current time of 130000 shows the unlock screen.
                    Long deadline = SafetyFragment.longCache.get(activity.account.key);
                    if (deadline != null && deadline > SystemClock.elapsedRealtime()) {
                        activity.showLockedFragment(deadline);
                    } else {
                        activity.showLockFragment(true);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
