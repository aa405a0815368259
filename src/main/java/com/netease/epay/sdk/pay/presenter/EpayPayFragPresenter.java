/*
 * Presenter behind the payment fragment, driven by static payment state in PayData and BaseData
 * and by the "pay" controller from ControllerRouter. initView computes a table-show config, runs a
 * local phone check based on the currently chosen pay method, applies account-switch settings,
 * then hands the config to the fragment. closeClick passes exitPay to PayRetainHelper as a
 * Runnable, and exitPay picks one of three ways out. selectorClick opens the pay-method chooser,
 * delaying it when a password or SMS fragment may have the soft keyboard up.
 */
package com.netease.epay.sdk.pay.presenter;

import android.text.TextUtils;
import android.view.View;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.PayTableShowConfigHelper;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayRetainHelper;
import com.netease.epay.sdk.pay.biz.LocalPhoneChecker;
import com.netease.epay.sdk.pay.ui.PayBindAccountFragment;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;
import com.netease.epay.sdk.pay.ui.PayUiHelper;

import java.math.BigDecimal;

public class EpayPayFragPresenter implements PayFragment.IPayPresenter {

    PayFragment frag;
    private final SdkActivity activity;

    public EpayPayFragPresenter(PayFragment frag) {
        this.frag = frag;
        // The host is captured once at construction, so the fragment must already be attached to
        // an SdkActivity; any other host type makes this cast throw.
        activity = (SdkActivity) frag.getActivity();
    }

    /**
     * Maps the static chosen pay method to a check type and optional id, then always runs the
     * checker, even when no branch matched and both values are still null.
     */
    private void checkLocalPhone(PayTableShowConfig payTableShowConfig) {
        String checkType = null;
        String ext = null;
        if (PayData.nowPayChooser instanceof PayCard) {
            checkType = "quickpay";
            ext = ((PayCard) PayData.nowPayChooser).getBankQuickPayId();
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            boolean noNeedToCheck = false;
            if(payTableShowConfig != null){
                // compareTo is used instead of equals because BigDecimal equals also compares
                // scale, so an amount of 0.00 would not equal ZERO; with compareTo a zero real
                // amount paid from balance leaves checkType null and skips the balance check type.
                if (payTableShowConfig.realPayAmount != null && payTableShowConfig.realPayAmount.compareTo(BigDecimal.ZERO) == 0) {
                    noNeedToCheck = true;
                }
            }
            if (!noNeedToCheck) {
                checkType = "balance";
                ext = null;
            }
        } else if (PayData.nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            checkType = "passwdFreePay";
            ext = null;
        }else if(PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo){
            checkType = "walletBalance";
            ext = null;
        }
        LocalPhoneChecker checker = new LocalPhoneChecker(activity);
        checker.check(checkType, ext);
    }

    private void exitPay() {
        // If no controller is registered under "pay", closing does nothing at all.
        final PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            // Branch order matters: the bind-account page wins over finishing the activity, and
            // the user-abort event is sent only when neither applies.
            if (controller.bindAccount && PayData.checkBindMobileInfo != null) {
                PayBindAccountFragment.showPayBindAccountFragment(activity);
            } else if (controller.shouldAutoPopCheckoutPage() || controller.isScanPay()) {
                activity.finish();
            } else {
                // The abort is reported through the controller's deal method with the user-abort
                // code rather than by finishing the activity directly.
                BaseEvent baseEvent = new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, activity);
                controller.deal(baseEvent);
            }

        }
    }

    @Override
    public void closeClick() {
        // exitPay is handed over as a Runnable, so whether and when the page is left is decided by
        // PayRetainHelper; the boolean tells it whether the order has no coupon description.
        PayRetainHelper.check(activity, TextUtils.isEmpty(BaseData.orderCouponDesc), new Runnable() {
            @Override
            public void run() {
                exitPay();
            }
        });
    }

    @Override
    public void initView(View view) {
        PayTableShowConfigHelper.Params params = new PayTableShowConfigHelper.Params();
        params.activity = activity;
        // params.config is read only after calculate(params) has run, so the phone check, the
        // account-switch wrapper and the fragment all see the config it produced.
        PayTableShowConfigHelper.calculate(params);
        checkLocalPhone(params.config);
        PayUiHelper.wrapSwitchAccountConfig(activity, params.config);
        frag.initView(view, params.config);
    }

    @Override
    public void selectorClick() {
        // For the password and SMS fragments the keyboard is hidden first and the chooser is shown
        // after a delay of 100 through UIDispatcher rather than immediately; other fragments open
        // it straight away.
        if (frag instanceof PayPwdFragment || frag instanceof PaySmsFragment) {
            LogicUtil.hideSoftInput(activity);
            UIDispatcher.runOnUiThread(null, new Runnable() {
                @Override
                public void run() {
                    PayChooserFragment.showPayChooserFragment(activity);
                }
            }, 100);

        } else {
            PayChooserFragment.showPayChooserFragment(activity);
        }
    }
}
