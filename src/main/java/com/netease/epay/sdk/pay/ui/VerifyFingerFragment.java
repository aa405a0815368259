/*
 * Fingerprint verification step inside PayingActivity's payment flow. The override of
 * cancelFingerPrint does nothing, so inherited calls to it have no effect. The fingerprint is
 * cancelled only through the explicit super.cancelFingerPrint calls when aborting or switching
 * verify method. A completed input goes to the activity's baseVerifyResult. Aborting returns to
 * the balance combine page when a combine payment is selected, and otherwise to the current pay
 * fragment.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.risk.ui.RiskFpFragment;

public class VerifyFingerFragment extends RiskFpFragment {

    @Override
    protected void abortRisk() {
        // Calls super directly because this class's own cancelFingerPrint does nothing.
        super.cancelFingerPrint();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar fragmentTitleBar) {
        super.setupTitleBarAction(fragmentTitleBar);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(fragmentTitleBar, (String flag) -> cancelFingerPrintAndSwitchVerify(flag));
        }
    }

    /**
     * Cancels the inherited fingerprint flow first, then switches; it is only reached from the
     * listener set up under the PayingActivity check.
     */
    private void cancelFingerPrintAndSwitchVerify(String flag) {
        super.cancelFingerPrint();
        ((PayingActivity) getActivity()).switchVerifyItem(flag, true);
    }

    public static VerifyFingerFragment newInstance() {
        return new VerifyFingerFragment();
    }

    @Override
    protected void useShortPwdVerfiy(boolean isDowngrade) {
        // The flag is set before switching; switchVerifyItem gets a null flag here.
        PayData.isUseFingerprintOnce = true;
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).switchVerifyItem(null, true);
        } else {
            // With any other host an error is reported and a toast is shown; stopAuthenticate
            // below still runs in both cases.
            ExceptionUtil.uploadSentry("EP1965", "指纹支付切换验证项失败");
            ToastUtil.show(getActivity(), "出错了");
        }
        fingerPrintHelper.stopAuthenticate();
    }

    @Override
    protected void cancelFingerPrint() {
        //空实现，需要取消时显式调用 super.cancelFingerPrint()
    }
}
