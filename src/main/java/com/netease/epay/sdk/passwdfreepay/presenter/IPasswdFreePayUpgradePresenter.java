/*
 * Implemented by PasswdFreePayUpgradePresenter, which the guide fragment wires to its two buttons.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

/**
 * The quota offer's two answers: raise it, or leave with the given code.
 */
public interface IPasswdFreePayUpgradePresenter {
    void upGradePay();

    void exit(String retCode);
}
