/*
 * First step of adding a card inside a payment, where the card number is entered. onCreate picks
 * the presenter according to whether the host CardPayActivity reports a re-sign card payment, and
 * records an entry tracking event. The AddCard1Fragment hooks for card-bin lookup, next click,
 * discount display, credit expiry and card change are then forwarded to that presenter. Because
 * the presenter is created in onCreate, hooks that fire earlier fall into the null branches, and
 * onDestroy releases it.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_pay.biz.OtherTrackEventBiz;

public class PayAddCard1Fragment extends AddCard1Fragment {
    private AddCardFirstPresenter presenter;

    /**
     * The bind origin travels in the arguments under the key "bindFrom".
     */
    public static PayAddCard1Fragment getInstance(String bindFrom) {
        PayAddCard1Fragment fragment = new PayAddCard1Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("bindFrom", bindFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void changeCard() {
        if (presenter != null) {
            presenter.changeCard();
        } else {
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    protected boolean isIdentified() {
        return presenter.isIdentified();
    }

    @Override
    protected boolean isSameIdentityResignCard() {
        // True only when the host is a CardPayActivity that is re-entered and the presenter is the
        // re-sign variant. In that case the answer comes from that presenter.
        if (!(getActivity() instanceof CardPayActivity)) {
            return false;
        } else {
            if (!((CardPayActivity) getActivity()).isReEnter()) {
                return false;
            } else {
                if (presenter instanceof ReSignCardFirstPresenter) {
                    return ((ReSignCardFirstPresenter) presenter).isSameIdentityResignCard();
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    protected void nextClick(String numberNoBlank) {
        // The parent handling runs first. The next button is then disabled before the OCR result
        // and the card number reach the presenter.
        super.nextClick(numberNoBlank);
        if (presenter != null) {
            btnNext.setEnabled(false);
            presenter.updateOcrParams(ocrObject);
            presenter.nextClick(numberNoBlank);
        } else {
            // Without a presenter, the error is reported under its code and a toast is shown, and
            // the button stays enabled.
            ExceptionUtil.uploadSentry("EP1922_P", "AddCardFirstPresenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bindType;
        // A re-sign card payment gets ReSignCardFirstPresenter and is tracked as "recommendBind".
        // Every other case is tracked as "normalBind".
        if (getActivity() instanceof CardPayActivity && ((CardPayActivity) getActivity()).isResignCardPay()) {
            presenter = new ReSignCardFirstPresenter(this);
            bindType = "recommendBind";
        } else {
            presenter = new AddCardFirstPresenter(this);
            bindType = "normalBind";
        }

        // The event carries "Y" or "N" for whether OCR is enabled on this device, plus the bind
        // type.
        new OtherTrackEventBiz("ENTER_NORMAL_BIND_CARD_INPUT").execute(getActivity(),
                "newQuick", AddCardUtils.isOcrEnable(getContext()) ? "Y" : "N", bindType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destory();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.initView();
        }
    }

    @Override
    protected void queryCardBin(String newCardNum) {
        if (presenter != null) {
            presenter.queryCardBin(newCardNum);
        }
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg msg) {
        if (tvOrderDiscount == null) {
            return;
        }
        // A null message only clears the text, so a previously visible discount line stays visible
        // but empty.
        if (msg == null) {
            tvOrderDiscount.setText("");
            return;
        }
        if (presenter != null) {
            presenter.showDiscount(tvOrderDiscount, msg);
        }
    }

    @Override
    protected void updateCreditExpire(String expire) {
        if (presenter != null) {
            presenter.updateCreditExpire(expire);
        }
    }

    @Override
    protected String getBtnNextText() {
        // Replaces the parent's button label with a fixed agree-and-pay text.
        return "同意协议并立即付款";
    }
}
