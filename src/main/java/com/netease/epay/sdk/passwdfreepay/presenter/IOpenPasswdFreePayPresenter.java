/*
 * Presenter contract for the opening page. requestData loads the info, the two show methods open
 * the pickers, and open sends the choices. Both shown callers of open pass null for payPwdAes. The
 * getters return the current limit, the single default entry and the order as strings.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.List;

public interface IOpenPasswdFreePayPresenter {
    void requestData();

    void open(String payPwdAes);

    void exit();

    DefaultPaySequence getDefaultOnlyPaySequence();

    PayLimitInfo getPayLimitInfo();

    List<String> getPaySequence();

    void showPayLimit();

    void showPaySequence();
}
