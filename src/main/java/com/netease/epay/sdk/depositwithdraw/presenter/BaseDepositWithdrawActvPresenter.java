/*
 * Shared base for the deposit and withdrawal screen presenters. It keeps the activity and offers a
 * static helper that picks the verification fragment for the current DWData.validateType.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.depositwithdraw.ui.PayPwdFragment;
import com.netease.epay.sdk.depositwithdraw.ui.PayShortyFragment;
import com.netease.epay.sdk.depositwithdraw.ui.PaySmsFragment;

public abstract class BaseDepositWithdrawActvPresenter implements DepositWithdrawActivity.IWalletActvPresenter {

    DepositWithdrawActivity actv;

    protected BaseDepositWithdrawActvPresenter(DepositWithdrawActivity actv) {
        this.actv = actv;
    }

    /**
     * Maps sms, shortPwd and pwd to their fragments. Any other value, including null, shows
     * nothing, because equals is called on the literal.
     */
    public static void showCurrentPayFragment(FragmentActivity activity) {
        if ("sms".equals(DWData.validateType)) {
            LogicUtil.showFragmentInActivity(PaySmsFragment.getInstance(), activity);
        } else if ("shortPwd".equals(DWData.validateType)) {
            LogicUtil.showFragmentInActivity(PayShortyFragment.getInstance(), activity);
        } else if ("pwd".equals(DWData.validateType)) {
            LogicUtil.showFragmentInActivity(PayPwdFragment.getInstance(), activity);
        }
    }

    /**
     * Choosing a card reopens the activity's card sheet.
     */
    @Override
    public void chooseCard() {
        actv.initSheet();
    }
}
