/*
 * Reads the url and the bank id from the params at construction, and starts the bank page with
 * only the url. The result event later arrives in deal, which passes it on and clears the bank
 * page from the activity stack. isChantEwalletPay is read from the bus once, at construction.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;

import org.json.JSONObject;

/**
 * "h5onlinebank": pays on the bank's own web page, at the url the params carry (h5PayUrl) or, with
 * only a bank id, at the url the server gives for it. The page's pay result comes back through deal.
 */
public class H5OnLineBankController extends BaseController {
    public String bankId;
    public boolean isChantEwalletPay;
    private String h5PayUrl;

    @Keep
    public H5OnLineBankController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // optString gives an empty string when a key is missing. params itself must be non-null
        // because it is read directly.
        h5PayUrl = params.optString("h5PayUrl");
        bankId = params.optString("bankId");
        isChantEwalletPay = getBus().isMerChantEwallet();
    }

    @Keep
    @Override
    public void start(Context context) {
        // Only h5PayUrl reaches the page, and the base start is not called here. bankId stays on
        // the public field.
        H5OnLineBankPayActivity.Launch(context, h5PayUrl);
    }

    /**
     * Hands the result on (to the caller, or out of the SDK) and closes the bank page.
     */
    @Override
    public void deal(BaseEvent event) {
        exit(event);
        FrameworkActivityManager.getInstance().popAndFinishAboveAndWithoutClass(H5OnLineBankPayActivity.class);
    }
}
