/*
 * SMS code step of adding a card. onCreate picks the presenter from the biz mode argument, lets it
 * load extra data from the saved state or the arguments, and records an enter event. onViewCreated
 * then has the presenter build the views, clickDone forwards the typed code, and
 * onSaveInstanceState lets the presenter store its data so a recreated fragment reads it back in
 * onCreate. Every tracking event passes through trackData, which adds the order and identity
 * context.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;

import java.util.HashMap;
import java.util.Map;

public class PayAddCard3Fragment extends AddCard3Fragment {
    private AddCard3SmsBasePresenter presenter = null;

    @Override
    protected String getPhone() {
        return presenter.getPhone();
    }

    /**
     * orderType is stored under "addcard_sms_attach", orderId under "addcard_chargeId", and the
     * Amount named chargeId under "pay_order_amount".
     */
    public static PayAddCard3Fragment newInstance(int bizMode, String bankId, String phone, String tempQuickPayId, String orderType, String orderId, AddCardInfoPay.Amount chargeId,
                                                  String jsonString, String paySchemaId) {
        Bundle bundle = new Bundle();
        bundle.putInt("AddCard3SmsActivity_biz_mode", bizMode);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_phone", phone);

        bundle.putString("reSendSmsJsonString", jsonString);
        bundle.putString("addcard_quickPayId", tempQuickPayId);
        bundle.putString("addcard_sms_attach", orderType);
        bundle.putString("addcard_chargeId", orderId);
        bundle.putParcelable("pay_order_amount", chargeId);
        bundle.putString("paySchemaId", paySchemaId);
        PayAddCard3Fragment fragment = new PayAddCard3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing mode reads as 0 and so takes the default branch.
        int mode = getArguments().getInt("AddCard3SmsActivity_biz_mode", 0);
        switch (mode) {
            case 1:
                  presenter = new AddCardPay3SmsPresenter(this);
                  break;
            case 2:
                  presenter = new PayOnlyAddCard3SmsPresenter(this);
                  break;
            default:
                // An unknown mode is reported, a toast is shown, the host activity is finished and
                // no presenter is created. onViewCreated then reports its own error and returns.
                ExceptionUtil.uploadSentry("EP1925_P","PayAddCard3Fragment mode is error");
                ToastUtil.show(getActivity(), "出错了");
                getActivity().finish();
                return;
        }
        // Saved state is preferred so that data written in onSaveInstanceState survives
        // recreation.
        presenter.getExDatasBeforeView(savedInstanceState != null ? savedInstanceState : getArguments());
        trackData(null, null, "enter");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(null == presenter){
            ExceptionUtil.uploadSentry("EP1926_P","PayAddCard3Fragment presenter is null");
            return;
        }
        presenter.initViews();
    }

    @Override
    protected void clickDone(String sms) {
        if (presenter != null) {
            presenter.clickDone(sms);
        } else {
            ExceptionUtil.uploadSentry("EP1927_P","PayAddCard3Fragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void trackData(String p, String p0, String p1, Map<String, String> extraData) {
        // A null map is replaced so that the context fields below can always be added.
        if (null == extraData) {
            extraData = new HashMap<>();
        }

        if(presenter != null){
            // quickPayId is added only when a presenter exists, so events after a bad mode lack
            // it.
            extraData.put("quickPayId",presenter.quickPayId);
        }

        extraData.put("bizNo", BaseData.getBus().orderId);
        extraData.put("isRealName", String.valueOf(BaseData.isRealName()));
        extraData.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        // Each event is filed under category "cardBind" and page "codeInput".
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", p, p0, p1, extraData);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(presenter != null){
            if(outState!=null){
                presenter.saveExData(outState);
            }
        }
    }
}
