/*
 * For each ebank in PayData.ebankInfo that has not been queried yet, records whether its bank app
 * is installed and, if so, requests its schema. The url from the response is stored on the ebank
 * and broadcast locally for EBankOpenLogic. The schema pull state tracks progress: 1 just before
 * the request, 3 once it is sent, 4 when a response arrives, and 2 when the app is not installed.
 * Subclasses choose which banks apply and how installation is checked by overriding isTargetBank
 * and targetBankAppInstall.
 */
package com.netease.epay.sdk.pay.biz;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.EBankSchema;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.ticket.QueryEBankSchemaTicket;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;

import java.util.List;

/**
 * 查询银行app的schema，结果通过本地广播通知
 */
public class EBankSchemaQuery {
    /**
     * Application context, kept so broadcasts sent from the request callbacks do not depend on the
     * activity.
     */
    protected Context appContext;

    public static final String LOCAL_BC_ACTION_EBANK_SCHEMA_QUERY = "com.netease.epaysdk.EBANK_SCHEMA_QUERY";
    public static final String INTENT_KEY_SCHEMA = "schema";

    /**
     * Delegates the whole query to a CmbSchemaQuery built from the activity.
     */
    public static void allEBankSchemaQuery(FragmentActivity fragment) {
        new CmbSchemaQuery(fragment).query(fragment);
    }

    EBankSchemaQuery(Context context) {
        appContext = context.getApplicationContext();
    }

    public void query(FragmentActivity fragment) {
        HomeData.EbankInfo ebankInfo = PayData.ebankInfo;
        if (ebankInfo == null) {
            return;
        }
        List<HomeData.EbankInfo.Ebank> ebanks = ebankInfo.ebanks;
        if (ebanks == null) {
            return;
        }

        for (final HomeData.EbankInfo.Ebank ebank : ebanks) {
            // Only state 0 entries are queried, so calling query again skips banks already
            // handled.
            if (ebank.getSchemaPullState() != 0) {
                continue;
            }
            if (!isTargetBank(ebank.availableAppBankId, ebank.bankName)) {
                continue;
            }
            // The base version returns false, so every target bank gets state 2 unless a subclass
            // overrides the check.
            if (targetBankAppInstall()) {
                ebank.setSchemaPullState(1);
                Train.get(new QueryEBankSchemaTicket(ebank.availableAppBankId)).of(fragment).exe(new IReceiver<EBankSchema>() {
                    @Override
                    protected void success(EBankSchema schema) {
                        // An empty response leaves the url null, like a failed query.
                        ebank.sdk$SchemaJumpUrl = schema == null ? null : schema.schema;
                        notifyOuter(appContext, ebank.sdk$SchemaJumpUrl);
                    }

                    @Override
                    protected void arrive(String p) {
                        // Moves the entry to state 4 when a response arrives, which lets
                        // EBankOpenLogic.open jump directly if a url was stored.
                        ebank.setSchemaPullState(4);
                        super.arrive(p);
                    }

                    @Override
                    protected boolean fall(NewBaseResponse response, IReceiver.OtherCase otherCase) {
                        // A failed query broadcasts a null schema so that a waiting EBankOpenLogic
                        // falls back to H5 instead of waiting on.
                        notifyOuter(appContext, null);
                        return true;
                    }
                });
                // Set after exe returns, marking the request as sent; EBankOpenLogic treats state
                // 3 as a query still in flight.
                ebank.setSchemaPullState(3);
            } else {
                ebank.setSchemaPullState(2);
            }
        }
    }

    /**
     * 用以控制查询哪些银行app的schema
     * 现在约定为所有app都查询
     */
    protected boolean isTargetBank(String bankId, String bankName) {
        return true;
    }

    /**
     * 用以判断目标银行app是否已安装
     */
    protected boolean targetBankAppInstall() {
        return false;
    }

    private void notifyOuter(Context context, String schema) {
        // Broadcast contract shared with EBankOpenLogic: this action plus the schema extra, which
        // may be null.
        Intent intent = new Intent(LOCAL_BC_ACTION_EBANK_SCHEMA_QUERY);
        intent.putExtra(INTENT_KEY_SCHEMA, schema);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
