/*
 * Handles the result of a pay request for any PayingResponse subtype. On success the response is
 * stored in the shared PayData.payingResp, and the "pay" controller, if registered, is told to
 * finish with code "000000". On failure, quota-type codes go first to EpayQuotaDealer. Codes in
 * the balance or change-bank lists open a two-button dialog instead of the default handling.
 * Subclasses hook in through beforeSecondPay and other_toast_issue, which are both empty here.
 */
package com.netease.epay.sdk.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.biz.EpayQuotaDealer;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;

/**
 * 支付请求(pay.htm)的回调：成功时记下支付结果并交由支付控制器结束，余额不足、需换卡时引导更换支付方式再次支付
 */
public class PayCallback<T extends PayingResponse> extends NetCallback<T> {

    /**
     * 更换支付方式再次支付之前
     */
    protected void beforeSecondPay() {
    }

    /**
     * 默认失败处理之后的回调
     */
    protected void other_toast_issue(NewBaseResponse response, FragmentActivity activity) {
    }

    /**
     * 额度、限额类错误码由EpayQuotaDealer处理
     */
    public boolean parseFailureBySelf(FragmentActivity activity, NewBaseResponse response) {
        // Returns the dealer's result as is; a fresh dealer is made on every call, so no state is
        // kept between failures.
        return new EpayQuotaDealer().deal(response, activity);
    }

    @Override
    public void onUnhandledFail(final FragmentActivity activity, final NewBaseResponse response) {
        // A code in either list leads to the dialog. Any other code falls to the base handling and
        // then the other_toast_issue hook, in that order.
        if (ErrorConstant.balanceErrorList.contains(response.retcode) || ErrorConstant.changeBankList.contains(response.retcode)) {
            TwoButtonMessageFragment frag = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getRight() {
                    return "更换支付方式";
                }

                @Override
                public void leftClick() {
                    // The left button hands the original failure response to the pay controller,
                    // so the flow ends with that error; with no controller registered the tap does
                    // nothing.
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response, activity));
                    }
                }

                @Override
                public void rightClick() {
                    // The hook runs before the chooser is shown, giving subclasses a point to act
                    // before the second attempt.
                    beforeSecondPay();
                    PayChooserFragment.showPayChooserFragment(activity);
                }
            });
            LogicUtil.showFragmentInActivity(frag, activity);
        } else {
            super.onUnhandledFail(activity, response);
            other_toast_issue(response, activity);
        }
    }

    @Override
    public void success(FragmentActivity activity, T response) {
        // Stored before the controller is called, so code reached from deal can read the response
        // from PayData.
        PayData.payingResp = response;
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent("000000", "支付成功", activity));
        }
    }
}
