/*
 * Serializable holder that pairs a password-free payment id with its default pay order; the first
 * entry in the list comes first.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;
import java.util.List;

/**
 * The password-free payment (its id) with the order its pay methods are tried in.
 */
public class PasswdFreePayInfo implements Serializable {
    public String passwdFreePayId;
    public List<DefaultPaySequence> defaultPaySequenceList;
}
