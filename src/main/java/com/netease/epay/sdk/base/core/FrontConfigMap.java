/*
 * Public strings with no defaults: each stays null until assigned, so readers must allow for a
 * missing text.
 */
package com.netease.epay.sdk.base.core;

/**
 * Texts and settings the server gives the pages (tips of the identity check, the forgotten password
 * and too many password errors, and the gate-sign SIM check's timeout).
 */
public class FrontConfigMap {
    public String CONFIRM_ID_KEY;
    public String FORGET_PWD_KEY;
    public String PWD_ERR_TOO_MUCH_KEY;
    public String GATE_SIGN_SIM_CHECK_TIMEOUT;
}
