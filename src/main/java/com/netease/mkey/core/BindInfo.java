/*
 * Turns the two server states into the yes-or-no checks a bind screen makes before showing its
 * fields.
 */
package com.netease.mkey.core;

import java.io.Serializable;

/**
 * Written from its caller (no copy stands in the tree): what a bind asks for besides the password,
 * in the states the older bind screens read: the account's mobile (state 2: bound, so an SMS code
 * sent to it) and the token the account is already bound to (state 0 or 2: none to prove, any
 * other: its serial and dynamic password).
 */
public class BindInfo implements Serializable {
    public String ursMobile;
    public int ursMobileState;
    public int ekeyState;

    public boolean needsSmsCode() {
        return ursMobileState == 2;
    }

    public boolean needsEkeySn() {
        return ekeyState != 0 && ekeyState != 2;
    }

    /**
     * The dynamic password is asked for in exactly the cases the serial is, so the two fields
     * always go together.
     */
    public boolean needsEkeyOtp() {
        return needsEkeySn();
    }
}
