/*
 * The same page as PayBindAccountFragment, differing only in the message resource; the show method
 * adds a new instance to the activity through LogicUtil.
 */
package com.netease.epay.sdk.pay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.R;

/**
 * 绑定手机账号支付，需先验证：确认后在收银台完成验证
 */
public class PayBindAccountAuthFragment extends PayBindAccountFragment {

    public static void showPayBindAccountAuthFragment(FragmentActivity activity) {
        LogicUtil.showFragmentInActivity(new PayBindAccountAuthFragment(), activity);
    }

    @Override
    protected int getMsgRes() {
        return R.string.epaysdk_pay_bind_account_auth_msg;
    }
}
