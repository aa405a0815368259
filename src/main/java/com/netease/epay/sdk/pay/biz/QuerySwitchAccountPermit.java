/*
 * Asks the server, via can_change_account.htm, whether the user may switch to another account, and
 * lets subclasses react. query stores a returned permit in PayData, tracks an event and passes the
 * permit, or null on failure, to the result hook. merge picks a history card that works without
 * switching. goSwitchAccount routes to the switchAccount controller and sets PayData.paySubBizType
 * to switchAccountPay until that controller calls back. result and switchAccountControllerResult
 * are empty hooks for subclasses to override.
 */
package com.netease.epay.sdk.pay.biz;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SwitchAccount;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuerySwitchAccountPermit {
    /**
     * Called when the switchAccount controller reports back, with a result that may be null; the
     * base class ignores it.
     */
    protected void switchAccountControllerResult(ControllerResult result) {

    }

    /**
     * Returns the useable flag of the first entry whose accountId matches, or false when no entry
     * matches. The list must not be null.
     */
    private boolean effective(String accountId, List<SwitchAccount> list) {
        for (SwitchAccount s : list) {
            if (TextUtils.equals(accountId, s.accountId)) {
                return s.useable;
            }
        }
        return false;
    }

    protected void goSwitchAccount(SwitchAccountPermit permit, DialogFragment dialogFragment, Activity activity) {
        // Does nothing unless a permit is given and it marks switching as allowed.
        if (permit != null && permit.switchable) {
            JSONObject json = new JSONObject();
            LogicUtil.jsonPut(json, "mainAccountId", PayData.mainAccountId);
            LogicUtil.jsonPut(json, "businessType", 3);
            LogicUtil.jsonPut(json, "historyAccounts", permit.historyAccountList);
            LogicUtil.jsonPut(json, "isSupportSmsLogin", permit.smsUseable);
            LogicUtil.jsonPut(json, "reRegisterSalt", permit.nonce);

            // The previous sub-business type is saved here and restored in the callback after the
            // result hook, so the payment flow gets its own type back once switching ends.
            String backupBizType = PayData.paySubBizType;
            PayData.paySubBizType = "switchAccountPay";

            ControllerRouter.route("switchAccount", activity, json, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result != null && result.isSuccess) {
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        if (controller != null) {
                            // After a successful switch, the cached quickPayId is cleared so the
                            // next payment does not reuse the one chosen before the switch.
                            controller.quickPayId = null;
                        }
                    }
                    switchAccountControllerResult(result);
                    PayData.paySubBizType = backupBizType;
                }
            });

            // The current dialog is hidden or dismissed right after routing, without waiting for
            // the switch result.
            if (activity instanceof FragmentDialogActivity) {
                ((FragmentDialogActivity) activity).hideCurrentFragment();
            } else {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * 免切账号，当前账号即可使用
     */
    protected JSONObject merge(JSONArray pstCardlist, SwitchAccountPermit permit) {
        // Only the first card in pstCardlist is checked. It is returned if it has a non-empty
        // loginToken and its accountId matches a useable history account; otherwise, or when
        // either list is empty, the result is null.
        List<SwitchAccount> pstAccountList = permit.historyAccountList;
        if (pstAccountList != null && pstAccountList.size() != 0 && pstCardlist.length() > 0) {
            JSONObject firstCard = pstCardlist.optJSONObject(0);
            String loginToken = firstCard.optString("loginToken");
            if (!TextUtils.isEmpty(loginToken)) {
                if (effective(firstCard.optString("accountId"), permit.historyAccountList)) {
                    return firstCard;
                }
            }
        }
        return null;
    }

    public void query(FragmentActivity fragmentActivity) {

        HttpClient.startRequest("can_change_account.htm", new JsonBuilder().build(), false, fragmentActivity, new NetCallback<SwitchAccountPermit>() {

            @Override
            public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse resp) {

                super.onUnhandledFail(fragmentActivity, resp);

                // On an unhandled failure, the hook is still called, with null, after the default
                // handling.
                QuerySwitchAccountPermit.this.result(null);
            }

            @Override
            public void success(FragmentActivity fragmentActivity, SwitchAccountPermit data) {

                boolean hasHistoryAccount = false;
                if (data != null) {
                    PayData.switchAccountPermit = data;
                    // PayData.switchAccountPermit is replaced only by a non-null response, so a
                    // null response keeps the previous permit.
                    hasHistoryAccount = data.historyAccountList != null && !data.historyAccountList.isEmpty();
                }

                Map<String, String> trackData = new HashMap<>();
                // isNewUser is 1 when history accounts exist and 2 otherwise, including for a null
                // response.
                trackData.put("isNewUser", hasHistoryAccount ? "1" : "2");
                DATrackUtil.trackEvent("getAccountCache", "pay", "getAccountCache", trackData);
                QuerySwitchAccountPermit.this.result(data);
            }
        }, true);
    }


    protected void result(SwitchAccountPermit permit) {

    }
}
