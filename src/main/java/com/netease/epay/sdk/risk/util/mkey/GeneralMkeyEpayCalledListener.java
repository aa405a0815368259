/*
 * Implemented by the token app. RiskGeneralFragment treats a null or empty result as no password.
 */
package com.netease.epay.sdk.risk.util.mkey;

/**
 * Gives the payment SDK the token app's current one-time password.
 */
public interface GeneralMkeyEpayCalledListener {
    String called();
}
