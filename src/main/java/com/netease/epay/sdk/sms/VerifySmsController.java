/*
 * Built from the caller's JSON params. It reads isCbgWalletBalancePay at once and copies the rest
 * into VerifySmsActivity's intent on start. Every end of the check comes back through deal, which
 * closes the event's activity and exits with that event. The fragment's success and abort both
 * take that path, and so does the no-phone page. A preVerify tracking event can be sent recording
 * whether a phone is missing.
 */
package com.netease.epay.sdk.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.datac.DATrackUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * "verifySms" (ControllerJsonBuilder.getSMSJson): the SMS code check of a verification (its
 * bizToken), of a card (quickPayId) or of a business (businessType), on the SDK's VerifySmsActivity.
 */
public class VerifySmsController extends BaseController {
    /**
     * A CBG wallet balance payment may go on without a phone bound to the account.
     */
    public boolean isCbgWalletBalancePay;

    @Keep
    public VerifySmsController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // An absent key gives false.
        isCbgWalletBalancePay = params.optBoolean("isCbgWalletBalancePay", false);
    }

    @Keep
    @Override
    public void start(Context context) {
        Intent intent = new Intent(context, VerifySmsActivity.class);
        // bizToken travels as the activity's "uuid" extra. Every optString here defaults to null,
        // so a missing key becomes a null extra rather than an empty string.
        intent.putExtra("uuid", params.optString("bizToken", null));
        intent.putExtra("quickPayId", params.optString("quickPayId", null));
        intent.putExtra("isVoice", params.optBoolean("isVoice", false));
        intent.putExtra("businessType", params.optString("businessType", null));
        intent.putExtra("mobile", params.optString("mobile", null));
        intent.putExtra(VerifySmsActivity.TITLE, params.optString("title", null));
        intent.putExtra(VerifySmsActivity.TIPS, params.optString("tips", null));
        intent.putExtra("isFullPage", params.optBoolean("isFullPage", false));
        intent.putExtra("isCbgCombinePay", params.optBoolean("isCbgCombinePay", false));
        // A non-activity context, such as the application, has no task to start into, so a new
        // task is requested.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reports that the SMS check is about to show, or that it cannot for want of a phone.
     */
    public void uploadPreVerifyEvent(FragmentActivity activity, boolean noMobile) {
        Map<String, String> map = new HashMap<>();
        map.put("noMobile", String.valueOf(noMobile));
        DATrackUtil.trackEvent("preVerify", "verifySms", "verifySms", map);
    }

    @Override
    public void deal(BaseEvent event) {
        // The event's page is closed first; the event then goes on to exit unchanged.
        LogicUtil.finishActivity(event.activity);
        exit(event);
    }
}
