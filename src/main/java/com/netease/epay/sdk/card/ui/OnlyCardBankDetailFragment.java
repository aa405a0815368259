/*
 * Adjusts the base bank-detail screen for the card flow, depending on
 * AddOrVerifyCardController.isNotIdentityScene(). In that scene the real-name check is replaced by
 * requestCheckIdentityInfo(null, null), and errors are forwarded to the "card" controller.
 * Otherwise the base check runs. The fragment also adds the app biz type to tracking attributes,
 * installs its own presenter and records an enter-bind-card event.
 */
package com.netease.epay.sdk.card.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.OnlyCardBankDetailPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Map;

public class OnlyCardBankDetailFragment extends CardBankDetailFragment {
    public static Fragment getInstance(String extraInfo) {
        OnlyCardBankDetailFragment resultFragment = new OnlyCardBankDetailFragment();
        // The extraInfo string is stored as the fragment's arguments through the base helper.
        return setArguments(resultFragment, extraInfo);
    }

    @Override
    public void initView(View contentView){
        super.initView(contentView);
    }

    @Override
    protected boolean cannotShowOrderAmount() {
        // Always true, so the order amount stays hidden.
        return true;
    }

    @Override
    protected void checkRealNameStatus() {
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            requestCheckIdentityInfo(null, null);
        } else {
            super.checkRealNameStatus();
        }
    }

    @Override
    protected void dealError(NewBaseResponse err) {
        // Errors are handled only in the not-identity scene, where they go to the controller as a
        // BaseEvent with retcode and retdesc. Otherwise this override does nothing and the base
        // handling is not called.
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController)ControllerRouter.getController("card");
            if (controller != null) {
                controller.deal(new BaseEvent(err.retcode, err.retdesc, getActivity()));
            }
        }
    }

    @Override
    protected void appendAttrs(Map<String, String> attrs) {
        super.appendAttrs(attrs);
        // The app biz type is added after the base attributes are filled in.
        AddOrVerifyCardController.appendAppBizType(attrs);
    }

    @Override
    protected void initPresenter() {
        presenter = new OnlyCardBankDetailPresenter(this);
        // The presenter is created along with a tracking event tagged "noCardBind".
        new TrackEventBiz().enterBindCard(getActivity(), "noCardBind");
    }
}
