/*
 * Runs the first card-binding step: the card number page, shown with the hosting activity's
 * add-card config. onCreate picks one presenter from the card controller's state and config.type.
 * Later UI callbacks (change card, card BIN query, credit expiry, next) go to that presenter. The
 * back and tracking paths read config and the card controller again. Every tracking event is sent
 * under "cardBind"/"addCard" with the real-name flag and business type attached.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.ReSignCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.UpgradeIdentityAddCardFirstPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.HashMap;
import java.util.Map;

public class OnlyAddCard1Fragment extends AddCard1Fragment {

    /**
     * Set once in onCreate and null when no config was found, so most delegating methods check it
     * before use.
     */
    private AddCardFirstPresenter presenter;
    /**
     * Comes from the host activity only when it implements ICardConfigMade; otherwise it stays
     * null and no presenter is created.
     */
    private AddCardConfig config = null;

    /**
     * The bindFrom value travels in the fragment arguments, so it survives the fragment being
     * re-created by the fragment manager.
     */
    public static OnlyAddCard1Fragment getInstance(String bindFrom) {
        OnlyAddCard1Fragment fragment = new OnlyAddCard1Fragment();
        Bundle args = new Bundle();
        args.putString("bindFrom", bindFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void back(View v) {
        super.back(v);
        // Only for config type 12 does leaving this page also end the whole flow: the card
        // controller gets an FC0000 user-exit event after the base back handling. Other types only
        // do the base back behaviour.
        if (config != null && config.type == 12) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (controller != null) {
                controller.deal(new BaseEvent("FC0000", "用户手动退出该业务", getActivity()));
            }
        }
    }

    @Override
    protected boolean cannotShowOrderAmount() {
        // Unconditionally true, so this page never shows an order amount, whatever the config.
        return true;
    }

    //更换卡
    @Override
    protected void changeCard() {
        if (presenter != null) {
            presenter.changeCard();
        } else {
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    protected String getTopGuideContent() {
        // Without a config the base title is used; with one, the config's first-page title
        // replaces it, even when that title is null.
        if (this.config == null) {
            return super.getTopGuideContent();
        } else {
            return this.config.titleFirstPage;
        }
    }

    @Override
    protected boolean isIdentified() {
        return presenter.isIdentified();
    }

    @Override
    protected boolean isSameIdentityResignCard() {
        // Each guard returns false before the presenter is asked. The result can only be true when
        // the host is an AddCardActivity in re-enter mode and the presenter is a
        // ReSignCardFirstPresenter.
        if (getActivity() == null) {
            return false;
        }
        if (!(getActivity() instanceof AddCardActivity)) {
            return false;
        }
        if (!((AddCardActivity) getActivity()).isReEnter()) {
            return false;
        }
        if (!(presenter instanceof ReSignCardFirstPresenter)) {
            return false;
        }
        return presenter.isSameIdentityReSignCard();
    }

    @Override
    protected void nextClick(String cvv2) {
        super.nextClick(cvv2);
        if (presenter != null) {
            // The button is disabled before the presenter starts, so repeated taps cannot start
            // the step again while it runs.
            btnNext.setEnabled(false);
            // OCR data is passed in before nextClick so the submitted step uses the latest scan
            // result.
            presenter.updateOcrParams(ocrObject);
            presenter.nextClick(cvv2);
        } else {
            ExceptionUtil.uploadSentry("EP1922_P", "OnlyAddCard1Fragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            // Read during onCreate, so the host activity must already hold its config when the
            // fragment is created.
            config = ((ICardConfigMade) activity).getConfig();
        }
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (config != null) {
            // A recommended resign card on the controller takes priority over config.type. For
            // example, with type 8 and recommendReSignCard set, the two-argument
            // ReSignCardFirstPresenter is built and "recommendBind" is tracked. The plain type-8
            // presenter is not used in that case.
            if (controller != null && controller.recommendReSignCard != null) {
                presenter = new ReSignCardFirstPresenter(this, controller.recommendReSignCard);
                presenter.trackEnterNormalBinBiz("recommendBind");
            } else if (config.type == 4) {
                presenter = new UpgradeIdentityAddCardFirstPresenter(this);
            } else if (config.type == 8) { // 激活一个历史已解绑卡
                presenter = new ReSignCardFirstPresenter(this);
            } else {
                presenter = new AddCardFirstPresenter(this);
                presenter.trackEnterNormalBinBiz("normalBind");
            }
        } else {
            // With no config the presenter stays null and the controller is sent an FC0503
            // internal-error exit event.
            if (controller != null) {
                controller.deal(new BaseEvent("FC0503", "SDK内部出现错误退出", getActivity()));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter fills the views only after the base class has built them, and gets told
        // whether the name field belongs on this first page.
        if(presenter!=null)
            presenter.initView(config==null || config.isShowNameFirstPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The presenter is released together with the fragment.
            presenter.destory();
        }
    }


    @Override
    protected void queryCardBin(String cardNumber) {
        if (presenter != null) {
            presenter.queryCardBin(cardNumber);
            // A select-pay-method event tagged "normalBind" is logged after every BIN query,
            // whichever presenter type is active.
            presenter.trackSelectPayMethodBiz("normalBind");
        }
    }

    @Override
    protected void updateCreditExpire(String creditExpire) {
        if (presenter != null) {
            presenter.updateCreditExpire(creditExpire);
        }
    }

    @Override
    public void trackData(String page, String action, String status, Map<String, String> targetParams) {
        // A null map is replaced so the puts below cannot fail; a caller's map is changed in
        // place.
        if (targetParams == null) {
            targetParams = new HashMap<>();
        }
        if (config != null && config.type == 8) {
            // 激活时，bizNo取待激活卡的快捷支付id
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            // bizNo is added only when the controller holds the card being reactivated; otherwise
            // the event goes out without it.
            if (controller != null && controller.reSignCard != null) {
                targetParams.put("bizNo", controller.reSignCard.getBankQuickPayId());
            }
        }
        targetParams.put("isRealName", String.valueOf(BaseData.isRealName()));
        AddOrVerifyCardController.appendAppBizType(targetParams);
        targetParams.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", page, action, status, targetParams);
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg deductionMsg) {

    }
}
