/*
 * Serializable so that PayLimitUpdateActivity can put a copied ArrayList of these into an intent
 * extra.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;

/**
 * A password-free limit to choose (its id is the quota code sent), and whether it is the chosen one.
 */
public class PayLimitInfo implements Serializable {
    public String id;
    public boolean isChoose;
}
