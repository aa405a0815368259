package com.netease.mkey.ui;

import android.os.Bundle;
import android.os.SystemClock;
import androidx.fragment.app.FragmentTransaction;
import android.view.ViewGroup;

import com.netease.mkey.R;
import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.fragment.LockUrsLockFragment;
import com.netease.mkey.fragment.LockUrsLockedFragment;
import com.netease.mkey.fragment.SafetyFragment;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;

/**
 * Hosts the account lock flow, swapping fragments into the root container according to the lock
 * this app set for the account (its deadline in SafetyFragment.longCache, where the lock fragments keep it).
 */
public class LockUrsActivity extends BaseActivity2 {

    DataStructure.EncodedEntry account;
    ViewGroup rootContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
        setTitleText("锁定帐号");
        rootContainer = (ViewGroup) findViewById(R.id.root);
        // Extra "1" must hold the account; with it absent this throws, since it is used unchecked.
        account = (DataStructure.EncodedEntry) getIntent().getExtras().getSerializable("1");
        // A lock still running shows its countdown, else the lock screen.
        Long deadline = SafetyFragment.longCache.get(account.key);
        if (deadline != null && deadline > SystemClock.elapsedRealtime()) {
            showLockedFragment(deadline);
        } else {
            showLockFragmentDefault();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.track(new AnalyticsEvent("PV_LockAccounts", null));
    }

    public void showLockFragmentDefault() {
        showLockFragment(false);
    }

    /**
     * Replacing instead of adding keeps only one fragment in the root at a time.
     */
    public void showLockFragment(boolean unlock) {
        final LockUrsLockFragment fragment = LockUrsLockFragment.newInstance(account, unlock);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root, fragment);
        transaction.commit();
    }

    /**
     * The deadline (on the elapsedRealtime clock) is passed straight to the locked fragment.
     */
    public void showLockedFragment(long ms) {
        final LockUrsLockedFragment fragment = LockUrsLockedFragment.newInstance(account, ms);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root, fragment);
        transaction.commit();
    }

    public void showMessage(String title) {
        setTitleText(title);
    }
}
