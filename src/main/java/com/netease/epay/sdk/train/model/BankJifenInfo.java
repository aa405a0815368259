package com.netease.epay.sdk.train.model;

import c.c.b.y.c_2;

import java.util.ArrayList;

/**
 * List of bank points offers, and whether points are used by default.
 */
public class BankJifenInfo {
    @c_2("bankJifens")
    private ArrayList<BankJifenDto> bankJifens;
    @c_2("useBankJifenAsDefault")
    private boolean useBankJifenAsDefault;

    public ArrayList<BankJifenDto> getBankJifens() {
        return bankJifens;
    }

    public boolean isUseBankJifenAsDefault() {
        return useBankJifenAsDefault;
    }
}
