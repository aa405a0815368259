/*
 * Implemented by OpenPasswdFreePayActivity. showPaySequence offers the given entries, and
 * getPaySequence returns the reordered copy, which stays null until an entry is picked.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;

import java.util.List;

/**
 * A page that lets the user choose the order the pay methods are tried in.
 */
public interface IPaySequenceListener {
    List<DefaultPaySequence> getPaySequence();

    void showPaySequence(List<DefaultPaySequence> paySequences);
}
