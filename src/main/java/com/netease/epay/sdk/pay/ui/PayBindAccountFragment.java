/*
 * Shows a dialog-style page naming the bound account. Closing it ends the pay flow, and the done
 * button opens PayingActivity. Subclasses change only the text, through getMsgRes.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

/**
 * 绑定手机账号支付：确认以当前账号支付后进入收银台
 */
public class PayBindAccountFragment extends SdkFragment implements IPayDialogFragment {

    public static void showPayBindAccountFragment(FragmentActivity activity) {
        LogicUtil.showFragmentInActivity(new PayBindAccountFragment(), activity);
    }

    /**
     * The returned string is a format with one argument, which onCreateView fills with
     * displayAccountId.
     */
    protected int getMsgRes() {
        return R.string.epaysdk_pay_bind_account_msg;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and then wrapped in MockDialogFragmentLayout, which is what
        // the fragment returns as its view.
        View v = inflater.inflate(R.layout.epaysdk_frag_pay_bind_account, null);
        FragmentTitleBar titleBar = v.findViewById(R.id.ftb);
        titleBar.setCloseListener(view -> {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                // Closing reports USER_ABORT to the pay controller; with no controller registered
                // the close button does nothing.
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            }
        });
        ((TextView) v.findViewById(R.id.tvDesc)).setText(getString(getMsgRes(), BaseData.getBus().displayAccountId));
        // Done does not close this fragment; it only starts PayingActivity from the current
        // activity.
        v.findViewById(R.id.btn_done).setOnClickListener(view -> PayingActivity.startActivity(getActivity()));
        return new MockDialogFragmentLayout(getActivity(), v);
    }
}
