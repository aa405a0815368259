/*
 * Short-password verification step inside PayingActivity's payment flow. A completed password goes
 * to the activity's baseVerifyResult. Aborting returns to the balance combine page when a combine
 * payment is selected, and otherwise to the current pay fragment. The title bar gets the
 * activity's control for switching verify method.
 */
package com.netease.epay.sdk.pay.ui;

import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;

public class VerifyShortyFragment extends RiskShortPwdFragment {

    @Override
    protected void abortRisk() {
        // A balance or wallet-balance combine payment goes back to its combine page; any other
        // payment goes back to the current pay fragment.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            PayCombineHelper.updatePayBalanceCombineFragment(getActivity(), null);
        } else {
            if (getActivity() instanceof PayingActivity) {
                ((PayingActivity) getActivity()).gotoCurrentPayFragment();
            }
        }
    }

    @Override
    public boolean handleInputCompleted(String input) {
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, input);
        }
        // Returns true whether or not the host is a PayingActivity.
        return true;
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar fragmentTitleBar) {
        super.setupTitleBarAction(fragmentTitleBar);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(fragmentTitleBar, (String flag) -> onVerifyItemSelected(flag));
        }
    }

    /**
     * Only reached from the listener set up under the PayingActivity check, so the cast holds.
     */
    private void onVerifyItemSelected(String flag) {
        ((PayingActivity) getActivity()).switchVerifyItem(flag, true);
    }

    public static VerifyShortyFragment newInstance() {
        return new VerifyShortyFragment();
    }
}
