/*
 * Dialog-style stop page for a payment method with no usable verify item. Closing sends USER_ABORT
 * to the "pay" controller. The other-pay button opens the pay chooser, so the user can pick again.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

/**
 * 当前支付方式查不到验证项时的阻断页：更换支付方式或退出
 */
public class PayBlockFragment extends SdkFragment implements IPayDialogFragment {

    public static PayBlockFragment getInstance() {
        return new PayBlockFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_pay_block, null);
        FragmentTitleBar titleBar = v.findViewById(R.id.ftb);
        titleBar.setCloseListener(view -> {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                // With no registered controller the close tap has no effect.
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            }
        });
        // The button only shows the chooser; it does not remove this page itself.
        v.findViewById(R.id.btn_other_pay).setOnClickListener(view -> PayChooserFragment.showPayChooserFragment(getActivity()));
        return new MockDialogFragmentLayout(getActivity(), v);
    }
}
