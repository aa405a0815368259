/*
 * Builds the password-free payment variant of the PayFragment sheet, with method set to 7 and a
 * fixed button label. Tapping pay records a "freeVerify" track event and runs the inherited pay
 * step. It then switches the app config to show the pay result and routes to the "passwdFreePay"
 * controller with JSON built from the current order id. Any result other than "FC0000" is wrapped
 * in a BaseEvent and handed to the pay controller, or the SDK fails with "FC1002" if that
 * controller is missing.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.biz.ClickFreePayTrackEventBiz;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.pay.R;

public class PayPasswdFreeFragment extends PayFragment implements IPayDialogFragment {

    public static PayPasswdFreeFragment getInstance() {
        return new PayPasswdFreeFragment();
    }


    @Override
    void pay() {
        new ClickFreePayTrackEventBiz().execute(getActivity(), "freeVerify");
        super.pay();
        // The config is replaced before routing, so the password-free flow already runs with
        // showPayResult enabled.
        EpayHelper.initAppConfig(new AppConfig.Builder().showPayResult(true).build());
        // Looked up once before routing and kept final, so the callback uses this same instance
        // even if the router's registry changes later.
        final BaseController controller = (BaseController) ControllerRouter.getController("pay");
        ControllerRouter.route("passwdFreePay", getActivity(), ControllerJsonBuilder.getPasswdFreePayJson(BaseData.getBus().orderId), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // a successful payment needs no further handling here
                if ("FC0000".equals(result.code)) {
                    return;
                }
                BaseEvent event = new BaseEvent(result.code, result.msg, getActivity());
                // The result's extra parameters ride along on the event so the pay controller can
                // read them.
                event.obj = result.otherParams;
                if (controller != null) {
                    controller.deal(event);
                } else {
                    // The error is reported first, and then the failure callback ends the SDK
                    // flow, because nothing is left to handle the result.
                    ExceptionUtil.uploadSentry("EP1978", "PayController is null");
                    ExitUtil.failCallback("FC1002", "SDK内部出现错误退出");
                }
            }
        });
    }


    @Override
    public MockDialogFragmentLayout onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = 7;
        initView(v);
        // The label is set after initView(v), so it overrides whatever text the inherited setup
        // gave the button.
        if (btnPay != null) {
            btnPay.setText("免密支付");
        }

        return new MockDialogFragmentLayout(getActivity(), v);
    }

}
