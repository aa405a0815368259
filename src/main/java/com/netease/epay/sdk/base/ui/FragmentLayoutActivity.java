/*
 * Inflates a layout with one container and keeps one fragment in it. The first comes from
 * getFirstFragment. Later ones come from setContentFragment, which pushes each replacement on the
 * back stack, or from clearAndShowFragment, which empties the stack first. onBackPressed lets the
 * current FullSdkFragment handle the key, then pops the stack, and only on an empty stack calls
 * interceptExit.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.controller.ControllerResult;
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
        // After recreation the FragmentManager restores the fragments itself, so adding the first
        // one again would duplicate it.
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
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, so the new
        // fragment becomes the base and back from it exits.
        getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, at the
        // cost that the change may not be restored.
        getSupportFragmentManager().beginTransaction()
                .replace(FRAGMENT_LAYOUT_ID, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The dialog that asks the user once more before the page is left.
     */
    public TwoButtonMessageFragment getExitTwiceConfirmDialog(TwoBtnFragCallback callback) {
        // The callback supplies the dialog's texts and its click handling.
        return TwoButtonMessageFragment.getInstance(callback);
    }

    /**
     * Shows the fragment in place of the one shown (the one shown comes back with back).
     */
    public void setContentFragment(Fragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        // The very first fragment goes in without a back-stack entry, so back on it reaches
        // interceptExit instead of leaving an empty container.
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
        // the page shown may take the back key itself (a sheet over it closes first)
        Fragment shown = getCurrentFragment();
        if (shown instanceof FullSdkFragment && ((FullSdkFragment) shown).backKeyAction()) {
            return;
        }
        // A non-empty stack means an earlier fragment can come back; super pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            interceptExit();
        }
    }

    /**
     * Takes the result of a step the page routed (a page that ends with it hands it to its controller).
     */
    protected void deal(ControllerResult result) {
    }

    /**
     * By default this leaves at once. A subclass can override it to ask the user first and call
     * realExit only if they still leave.
     */
    public void interceptExit() {
        realExit();
    }

    /**
     * Leaves the business as the user's cancel: the page's controller is told, and the page closes.
     */
    public void realExit() {
        // exitNotify runs before finish, so the controller hears of the cancel while the page
        // still exists; its default here does nothing.
        exitNotify(ErrorConstant.CUSTOM_CODE.USER_ABORT);
        finish();
    }

    /**
     * Tells the page's controller that the business ends with the code.
     */
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
    }
}
