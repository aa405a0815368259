/*
 * Gson-filled holder for a list of bank points offers and a flag for whether points are applied by
 * default. getBankJifens returns null when the key was absent, and the flag stays false when it is
 * missing.
 */
package com.netease.epay.sdk.train.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BankJifenInfo {
    @SerializedName("bankJifens")
    private ArrayList<BankJifenDto> bankJifens;
    @SerializedName("useBankJifenAsDefault")
    private boolean useBankJifenAsDefault;

    public ArrayList<BankJifenDto> getBankJifens() {
        return bankJifens;
    }

    public boolean isUseBankJifenAsDefault() {
        return useBankJifenAsDefault;
    }
}
