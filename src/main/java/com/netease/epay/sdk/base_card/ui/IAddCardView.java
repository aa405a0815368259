/*
 * Contract between an add-card screen and the logic that drives it. The screen exposes its host
 * activity, arguments, input layout, phone number and visibility. It receives calls to enable the
 * button, show discounts, prefill a phone number, update the agreement and button from gate info,
 * and switch input modes.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

import java.util.Map;

public interface IAddCardView {
    boolean isInputCardTypeVisible();

    void trackData(String page, String action, String eventType, Map<String, String> params);

    void addNextFragment2Activity(FullSdkFragment fragment);

    /**
     * getActivity, getArguments and isVisible match androidx Fragment's signatures, so a Fragment
     * implementing this interface satisfies them with its inherited methods.
     */
    FragmentActivity getActivity();

    Bundle getArguments();

    InputLayout getInputLayout();

    boolean isVisible();

    void setButtonEnable(boolean enable);

    void showDiscount(GetDeductionByBankMsg message);

    void showPrefillMobilePhone(String mockMobilePhone);

    void setReSignCard(String userId, boolean isIdentityInfoEmpty);

    void updateAgreementAndButton(BankPayGateInfo result);

    void showInputAllInfo();

    void showCardInfo(String cardNo);

    void initBankInputItemView(boolean isSupportOnePayToApay);

    String getMobilePhone();
}
