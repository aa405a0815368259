/*
 * Implemented by OpenPasswdFreePayActivity and by PreFetchOpenPasswdFreePayInfoAction. The action
 * opens without a page, so it leaves refreshView and showOpenStatus empty and finishActivity
 * closes its host.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;

/**
 * What OpenPasswdFreePayPresenter drives: the page that opens a password-free payment.
 */
public interface IOpenPasswdFreePayView {
    FragmentActivity getFragmentActivity();

    void refreshView(OpenBaseInfo openBaseInfo);

    void showOpenStatus();

    void finishActivity();
}
