// Stand-in for the Alipay payment SDK (com.alipay.sdk.app), a billing service that no registry
// serves. No payment is made here: every order comes back unpaid, with the SDK's "cancelled"
// status, unless a test sets another answer. Called members only.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static String answer = "resultStatus={6001};memo={};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * Ignores the order; Alipay's SDK runs the payment.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }
}
