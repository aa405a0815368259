/*
 * When execute runs, it builds a two-field JSON payload from the constructor's values and sends it
 * through the base class's startRequest. No DataProvider is passed to the base class.
 */
package com.netease.epay.sdk.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * Reports the guardian-consent reminder of a card binding: shown, and the user's answer (action).
 */
public class GuardianConsentCollectBiz extends DataCollectBiz {
    private final String cardBindType;
    private final String action;

    public GuardianConsentCollectBiz(String event, String cardBindType) {
        // Leaves action null, for reporting that the reminder was shown when there is no answer
        // yet.
        this(event, cardBindType, null);
    }

    public GuardianConsentCollectBiz(String event, String cardBindType, String action) {
        super(event);
        this.cardBindType = cardBindType;
        this.action = action;
    }

    @Override
    public void execute(FragmentActivity activity) {
        JSONObject data = new JSONObject();
        LogicUtil.jsonPut(data, "cardBindType", cardBindType);
        LogicUtil.jsonPut(data, "action", action);
        startRequest(activity, data);
    }
}
