package com.netease.mkey.activity;

import android.os.Bundle;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.fragment.LockUrsLockFragment;

/**
 * Hosts the account lock flow for the account in extra "1", one fragment at a time in the root.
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
            showLockFragmentDefault();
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
