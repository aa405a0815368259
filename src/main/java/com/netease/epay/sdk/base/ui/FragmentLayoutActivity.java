package com.netease.epay.sdk.base.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base0.R;

/**
 * An SDK page made of one fragment at a time: the first one it names, then the ones set on it.
 */
public abstract class FragmentLayoutActivity extends SdkActivity {
    public static final int FRAGMENT_LAYOUT_ID = R.id.fragment_layout;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_fragment_layout);
        if (savedInstanceState == null) {
            Fragment first = getFirstFragment();
            if (first != null) {
                setContentFragment(first);
            }
        }
    }

    public abstract Fragment getFirstFragment();

    /**
     * Shows the fragment as the page's only one: the ones shown before are dropped.
     */
    public void clearAndShowFragment(Fragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setContentFragment(fragment);
    }

    /**
     * The dialog that asks the user once more before the page is left.
     */
    public TwoButtonMessageFragment getExitTwiceConfirmDialog(TwoBtnFragCallback callback) {
        return TwoButtonMessageFragment.getInstance(callback);
    }

    /**
     * Shows the fragment in place of the one shown (the one shown comes back with back).
     */
    public void setContentFragment(Fragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        boolean first = getSupportFragmentManager().findFragmentById(FRAGMENT_LAYOUT_ID) == null;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(FRAGMENT_LAYOUT_ID, fragment);
        if (!first) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
