/*
 * Hosts the account-lock screens in one container. onCreate reads the account from extra "1" and
 * asks LockManager to query it, passing a LockUrsCallback bound to this activity. The public show
 * methods swap the root container between the lock form and the locked-state fragment. Each
 * onStart logs a page view.
 */
package com.netease.mkey.ui;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.ViewGroup;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.fragment.LockUrsLockFragment;
import com.netease.mkey.fragment.LockUrsLockedFragment;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.LockManager;

public class LockUrsActivity extends BaseActivity2 {

    AccountInfo account;
    ViewGroup rootContainer;
    LockManager lockHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
        setTitleText("锁定帐号");
        rootContainer = (ViewGroup) findViewById(R.id.root);
        // getExtras() is used without a null check, so the activity must be started with an extras
        // bundle.
        account = AccountInfo.from(getIntent().getExtras().getSerializable("1"));
        lockHelper = new LockManager(this);
        lockHelper.queryAccount(account.username, account.token, new LockUrsCallback(this));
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
     * replace removes whatever fragment is in the root first, so only one of the two screens is
     * shown at a time.
     */
    public void showLockFragment(boolean isGameLock) {
        final LockUrsLockFragment fragment = LockUrsLockFragment.newInstance(account, isGameLock);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root, fragment);
        transaction.commit();
    }

    public void showLockedFragment(long ms) {
        final LockUrsLockedFragment fragment = LockUrsLockedFragment.newInstance(account, ms);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root, fragment);
        transaction.commit();
    }

    /**
     * Only the title bar text changes; nothing else is shown.
     */
    public void showMessage(String title) {
        setTitleText(title);
    }
}
