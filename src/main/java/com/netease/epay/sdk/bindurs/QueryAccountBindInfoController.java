/*
 * start opens the common entrance page with QueryAccoutBindInfoAction. Pages opened along the way
 * register through attachActivity, and the setters store the bound account and agreements. deal is
 * the one exit: it finishes every page, then either leaves the SDK or reports the stored account
 * values to the callback. All this state lives for one run and is read out only in deal.
 */
package com.netease.epay.sdk.bindurs;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.bindurs.ui.QueryAccoutBindInfoAction;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "queryAccountBind": binds the payment account to the login account. QueryAccoutBindInfoAction asks
 * the server how, the pages it opens attach themselves, and the end closes them all; the result
 * names the account bound.
 */
public class QueryAccountBindInfoController extends BaseController {
    /**
     * The business only asks whether an account is bound (ends with FC1642 and the flags).
     */
    public final boolean isBusinessDegrade;
    /**
     * Pages to finish at the end; attachActivity keeps each page once, and deal empties the list.
     */
    private final List<FragmentActivity> activities = new ArrayList<>();
    private List<SignAgreementInfo> registerAgreements;
    private String bindAccountId;
    private String displayAccountId;
    private String encryptMobileAccount;
    private boolean bindUrsAccount;

    @Keep
    public QueryAccountBindInfoController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // A missing key means false; the flag is read once here and cannot change.
        isBusinessDegrade = params.optBoolean("isBusinessDegrade", false);
    }

    @Keep
    @Override
    public void start(Context context) {
        // Only starts the page; this controller acts again when pages attach, setters are called
        // or deal runs.
        CommonEntranceActivity.start(context, "queryAccountBind", QueryAccoutBindInfoAction.class.getName(), null);
    }

    public void attachActivity(FragmentActivity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void setRegisterAgreements(List<SignAgreementInfo> agreements) {
        registerAgreements = agreements;
    }

    public List<SignAgreementInfo> getRegisterAgreements() {
        return registerAgreements;
    }

    public void updateBindAccountId(String bindAccountId, String displayAccountId, String encryptMobileAccount) {
        this.bindAccountId = bindAccountId;
        this.displayAccountId = displayAccountId;
        this.encryptMobileAccount = encryptMobileAccount;
    }

    /**
     * The payment account is bound to the login account now.
     */
    public void updateSupportBindAcountFlag() {
        // Only ever set to true, and nothing in this controller clears it, so it stays set for the
        // rest of the run.
        bindUrsAccount = true;
    }

    @Override
    public void deal(BaseEvent event) {
        for (FragmentActivity activity : activities) {
            LogicUtil.finishActivity(activity);
        }
        // The event's own page is finished as well, since it need not be among the attached ones.
        LogicUtil.finishActivity(event.activity);
        // Cleared so the controller keeps no finished pages.
        activities.clear();
        if (callback == null) {
            // With no callback the SDK is left through exitSDK, and none of the stored account
            // values are reported.
            exitSDK(event);
            return;
        }
        // A JSONObject payload in the event is reused and gets the four keys added; any other
        // payload is replaced by an empty object. After a success passed on by
        // AccountBindResultHandler, bindUrsAccount is true.
        JSONObject otherParams = event.obj instanceof JSONObject ? (JSONObject) event.obj : new JSONObject();
        LogicUtil.jsonPut(otherParams, "bindUrsAccount", bindUrsAccount);
        LogicUtil.jsonPut(otherParams, "bindAccountId", bindAccountId);
        LogicUtil.jsonPut(otherParams, "displayAccountId", displayAccountId);
        LogicUtil.jsonPut(otherParams, "encryptMobileAccount", encryptMobileAccount);
        exitByCallBack(new ControllerResult(event.code, event.msg, otherParams, event.activity));
    }
}
