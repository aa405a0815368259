/*
 * Controller of the deposit-withdraw flow. start opens DWTransparentActivity with no quick pay id.
 * deal ends the flow with the event, then closes the activity that raised it. The constructor
 * reads two options from the launch JSON once and keeps them for the pages to query.
 */
package com.netease.epay.sdk.depositwithdraw;

import android.content.Context;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import org.json.JSONObject;

/**
 * Deposit and withdraw ("dw", ControllerJsonBuilder.getDepositWithdrawJson): the card list is asked
 * for first, then the amount page opens; the page that ends the flow hands its result back.
 */
public class DepositWithdrawController extends BaseController {
    /**
     * The card the amount page pays with (an index of BaseData.cardInfos), -1 when none is usable.
     */
    public static int lastCheckIndex = -1;
    private final boolean showWithDrawSuccessPage;
    private final CBGAccountDetail.CBGBalanceInfo cbgBalanceInfo;

    @Keep
    public DepositWithdrawController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // A missing JSON or key means false. The balance is taken only if the JSON already holds a
        // CBGBalanceInfo object, since opt returns whatever was put there.
        showWithDrawSuccessPage = json != null && json.optBoolean("showWithDrawSuccessPage");
        Object balance = json != null ? json.opt("cbgBalanceInfo") : null;
        cbgBalanceInfo = balance instanceof CBGAccountDetail.CBGBalanceInfo ? (CBGAccountDetail.CBGBalanceInfo) balance : null;
    }

    @Keep
    @Override
    public void start(Context context) {
        super.start(context);
        // null means no newly added card is preselected.
        DWTransparentActivity.startActivity(context, null);
    }

    @Override
    public void deal(BaseEvent event) {
        // exit comes first, so the result is handed back even when the activity is null or already
        // finishing and is not closed again.
        exit(event);
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }

    public boolean isShowWithDrawSuccessPage() {
        return showWithDrawSuccessPage;
    }

    public CBGAccountDetail.CBGBalanceInfo getCbgBalanceInfo() {
        return cbgBalanceInfo;
    }
}
