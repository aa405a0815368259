package com.netease.mkey.activity;

import android.os.Bundle;
import android.os.SystemClock;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.fragment.LockUrsLockFragment;
import com.netease.mkey.fragment.LockUrsLockedFragment;
import com.netease.mkey.fragment.SafetyFragment;

/**
 * Hosts the account lock flow for the account in extra "1", one fragment at a time in the root:
 * the countdown while a lock this app set is running (its deadline in SafetyFragment.longCache),
 * else the lock screen.
 */
public class LockUrsActivity extends BaseActivity {
    private DataStructure.EncodedEntry account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
        setTitle("锁定帐号");
        account = (DataStructure.EncodedEntry) getIntent().getExtras().getSerializable("1");
        if (savedInstanceState == null) {
            Long deadline = SafetyFragment.longCache.get(account.key);
            if (deadline != null && deadline > SystemClock.elapsedRealtime()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.root, LockUrsLockedFragment.newInstance(account, deadline)).commit();
            } else {
                showLockFragmentDefault();
            }
        }
    }

    public void showLockFragmentDefault() {
        showLockFragment(false);
    }

    public void showLockFragment(boolean unlock) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root, LockUrsLockFragment.newInstance(account, unlock)).commit();
    }
}
