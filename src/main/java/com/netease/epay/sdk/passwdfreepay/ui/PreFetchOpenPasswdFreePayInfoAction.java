/*
 * Runs as a pre-check action. It fetches the opening info and fails the controller on a server
 * failure or on info that does not pass validateForOpen. When open-and-pay is active, it copies
 * coupon data to that controller. With isOpenDefault it builds the presenter with itself as the
 * view and opens at once. Otherwise it closes its host activity and starts the opening page with
 * the info.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.OpenPasswdFreePayPresenter;

/**
 * Asks for the opening's info ("get_passwd_free_pay.htm", for the order when there is one), then opens
 * the opening page with it; opened by default (isOpenDefault) it opens at once with the info's limit
 * and order, without the page (this action stands as the presenter's view).
 */
@Keep
public class PreFetchOpenPasswdFreePayInfoAction extends AbsPreCheckAction implements IOpenPasswdFreePayView {
    /**
     * Cast in the constructor, so this action works only with an OpenPasswdFreePayController.
     */
    final OpenPasswdFreePayController controller;

    @Keep
    public PreFetchOpenPasswdFreePayInfoAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (OpenPasswdFreePayController) controller;
    }

    @Override
    public void execute() {
        HttpClient.startRequest("get_passwd_free_pay.htm", new JsonBuilder().build(), false, act, new AbsNetCallback<OpenBaseInfo>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // Server failures go straight to the controller as an event carrying the server's
                // code and text.
                controller.deal(new BaseEvent(response.retcode, response.retdesc, act));
            }

            @Override
            public void success(FragmentActivity activity, OpenBaseInfo baseInfo) {
                if (!OpenBaseInfo.validateForOpen(baseInfo)) {
                    // The problem is reported, and the controller gets a fixed error code and
                    // message, so the flow ends instead of showing a page with no data.
                    ExceptionUtil.uploadSentry("EP2101", "PreFetchOpenPasswdFreePayInfoAction info is null");
                    controller.deal(new BaseEvent("FC2203", "服务器返回数据有误", act));
                    return;
                }
                PasswdFreeOpenAndPayController openAndPay = (PasswdFreeOpenAndPayController) ControllerRouter.getController("passwdFreeOpenAndPay");
                // Coupons are copied only when this opening is part of open-and-pay and that
                // controller is registered.
                if (controller.isOpenAndPay && openAndPay != null) {
                    openAndPay.couponIdList = baseInfo.couponIdList;
                    openAndPay.couponType = baseInfo.couponType;
                }
                if (controller.isOpenDefault) {
                    // This action serves as the view here. refreshView and showOpenStatus do
                    // nothing, and finishActivity closes the host activity.
                    OpenPasswdFreePayPresenter presenter = new OpenPasswdFreePayPresenter(PreFetchOpenPasswdFreePayInfoAction.this);
                    presenter.setOpenBaseInfo(baseInfo);
                    // Sends null for payPwdAes, the same value as the page's open button.
                    presenter.open(null);
                } else {
                    // The host is finished before the page starts, and that same activity is still
                    // used as the context to start it.
                    act.finish();
                    OpenPasswdFreePayActivity.start(act, baseInfo);
                }
            }
        });
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return act;
    }

    @Override
    public void refreshView(OpenBaseInfo openBaseInfo) {
    }

    @Override
    public void showOpenStatus() {
    }

    @Override
    public void finishActivity() {
        act.finish();
    }
}
