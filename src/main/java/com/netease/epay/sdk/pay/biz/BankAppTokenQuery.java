/*
 * Looks up a bank-app schema for the given pkid and, when one comes back, sends a second request
 * to that schema's url whose result goes straight to the caller's receiver. A null schema or a
 * failed lookup reports an error code through ExceptionUtil.uploadSentry and calls
 * receiver.fall(null, null), so the caller hears of failure either way.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.model.EBankSchema;
import com.netease.epay.sdk.pay.ticket.QueryEBankSchemaTicket;
import com.netease.epay.sdk.pay.train.BankAppReceiver;
import com.netease.epay.sdk.pay.train.PostBankAppTrain;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;

public class BankAppTokenQuery {
    public void query(FragmentActivity activity, String pkid, BankAppReceiver receiver) {
        Train.get(new QueryEBankSchemaTicket(pkid)).of(activity).exe(new IReceiver<EBankSchema>() {
            @Override
            protected void success(EBankSchema schema) {
                // A null schema is handled like a failed lookup, since there is no url to post to.
                if (schema != null) {
                    new PostBankAppTrain().of(activity).url(schema.schema).exe(receiver);
                } else {
                    ExceptionUtil.uploadSentry("EP1901_P", "农行 schema is null");
                    receiver.fall(null, null);
                }
            }

            @Override
            protected boolean fall(NewBaseResponse response, IReceiver.OtherCase otherCase) {
                ExceptionUtil.uploadSentry("EP1902_P", "农行 schema 查询失败");
                receiver.fall(null, null);
                return true;
            }
        });
    }

}
