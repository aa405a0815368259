/*
 * Builds the face-payment variant of the PayFragment payment sheet: tapping pay hands control to
 * the hosting PayingActivity's face-pay flow instead of paying here. The factory stores the origin
 * verify item in the arguments, and onCreateView copies it back into originVerifyItem before
 * setting method to 8 and building the view. refreshPayBtn reads the pay controller's
 * selectedOpenPasswordFreeButton flag to choose the button text and whether the protocol view is
 * shown.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

public class PayFaceFragment extends PayFragment implements IPayDialogFragment {

    private static final String KEY_ORIGIN_VERIFY_ITEM = "originVerifyItem";

    public static PayFaceFragment getInstance(String originVerifyItem) {
        Bundle args = new Bundle();
        args.putString(KEY_ORIGIN_VERIFY_ITEM, originVerifyItem);

        PayFaceFragment payFaceFragment = new PayFaceFragment();
        payFaceFragment.setArguments(args);
        return payFaceFragment;
    }

    @Override
    public void initView(View v, PayTableShowConfig payTableShowConfig) {
        super.initView(v, payTableShowConfig);
        refreshFingerprintPayView(v);
    }

    @Override
    void pay() {
        // If the fragment is hosted by any other activity, or is detached and getActivity() is
        // null, tapping pay does nothing.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).gotoFacePay();
        }
    }

    @Override
    protected void refreshPayBtn(View v) {

        // A missing controller is treated the same as the flag being off, so the plain label is
        // shown and the protocol is hidden.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            if (btnPay != null) {
                btnPay.setText("同意协议并刷脸支付");
            }
            // The view passed in must contain tv_protocol, because the lookup result is used
            // without a null check.
            View group = v.findViewById(R.id.tv_protocol);
            group.setVisibility(View.VISIBLE);

        } else {
            if (btnPay != null) {
                btnPay.setText("刷脸支付");
            }
            View group = v.findViewById(R.id.tv_protocol);
            group.setVisibility(View.GONE);
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, originVerifyItem keeps whatever value it already had.
            originVerifyItem = bundle.getString(KEY_ORIGIN_VERIFY_ITEM);
        }
        // Assigned before initView(v), so any inherited setup that reads method already sees 8.
        method = 8;
        initView(v);
        // The inflated view is wrapped with the activity instead of being returned directly.
        return new MockDialogFragmentLayout(getActivity(), v);
    }

}
