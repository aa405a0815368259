package com.netease.epay.sdk.base.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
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

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(FRAGMENT_LAYOUT_ID);
    }

    /**
     * Back on the first fragment leaves the business (a page may first ask the user to stay).
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            interceptExit();
        }
    }

    public void interceptExit() {
        realExit();
    }

    /**
     * Leaves the business as the user's cancel: the page's controller is told, and the page closes.
     */
    public void realExit() {
        exitNotify(ErrorConstant.CUSTOM_CODE.USER_ABORT);
        finish();
    }

    /**
     * Tells the page's controller that the business ends with the code.
     */
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
    }
}
