/*
 * Adds payment-flow analytics to the real-name authentication dialog shown on the synced-cards
 * page. Each hook lets the base presenter run first, then sends a BindCardPayDataCollectBiz event:
 * POP_REALNAME_VERIFICATION on enter, IDENTITY_VERIFY on confirm and SELECT_PAYMETHOD when a card
 * is selected. Every event carries cardBindType recommendExistBind. Exceptions thrown while an
 * event is created or executed are caught and logged, so the base behaviour has already run when
 * tracking fails.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SyncOwnedCardsAuthIdentityInfo;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsAuthPresenter;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.biz.BindCardPayDataCollectBiz;
import com.netease.epay.sdk.biz.DataCollectBiz;

import java.util.List;

import org.json.JSONObject;

/**
 * 在同步绑卡页，支付过程中弹窗进行实名认证，对应不同的 支付流程 进行统计
 */
public class PaySyncOwnedCardsAuthPresenter extends SyncOwnedCardsAuthPresenter {
    public PaySyncOwnedCardsAuthPresenter(SyncOwnedCardsAuthDialogFragment host) {
        super(host);
    }

    @Override
    public void trackEnter() {
        super.trackEnter();
        // The host is copied to a local variable, and tracking is skipped when no host or activity
        // is available.
        Fragment host = this.host;
        if (host == null || host.getActivity() == null) {
            return;
        }
        try {
            // The provider reports a new quick payment with isRealNameUrsAccountId fixed to false.
            new BindCardPayDataCollectBiz("POP_REALNAME_VERIFICATION", new DataCollectBiz.DataProvider() {
                @Override
                public JSONObject provideData() {
                    JSONObject commParms = new JSONObject();
                    LogicUtil.jsonPut(commParms, "cardBindType", "recommendExistBind");
                    LogicUtil.jsonPut(commParms, "payMethod", "newQuick");
                    LogicUtil.jsonPut(commParms, "isRealNameUrsAccountId", "false");
                    return commParms;
                }
            }).execute(this.host.getActivity());
        } catch (Exception e) {
            LogUtil.e("PayCardBankDetailPresenter", "exception", e);
        }
    }

    @Override
    public void trackConfirm() {
        super.trackConfirm();
        // Runs after the base confirm tracking.
        trackIdentifyConfirmed();
    }

    private void trackIdentifyConfirmed() {
        Fragment host = this.host;
        if (host == null || host.getActivity() == null) {
            return;
        }
        try {
            DataCollectBiz trackBiz = new BindCardPayDataCollectBiz("IDENTITY_VERIFY", new DataCollectBiz.DataProvider() {
                @Override
                public JSONObject provideData() {
                    JSONObject commParms = new JSONObject();
                    LogicUtil.jsonPut(commParms, "cardBindType", "recommendExistBind");
                    LogicUtil.jsonPut(commParms, "isRealNameUrsAccountId", "false");
                    // Identity details come from the dialog's arguments; when none are present,
                    // the event is sent without an identityInfo object.
                    SyncOwnedCardsAuthIdentityInfo info = PaySyncOwnedCardsAuthPresenter.this.host.getIdentityInfoFromArgs();
                    if (info != null) {
                        JSONObject identityInfo = new JSONObject();
                        LogicUtil.jsonPut(identityInfo, "name", info.maskedTrueName);
                        LogicUtil.jsonPut(identityInfo, "card", info.maskedCertNo);
                        LogicUtil.jsonPut(identityInfo, "identityFrom", info.identityOrigin);
                        LogicUtil.jsonPut(commParms, "identityInfo", identityInfo);
                    }
                    return commParms;
                }
            });
            trackBiz.execute(this.host.getActivity());
        } catch (Exception e) {
            LogUtil.e("PaySyncOwnedCardsAuthPresenter", "IDENTITY_VERIFY exception: %s", e);
        }
    }

    private void trackSelectPayMethod(DataCollectBiz.DataProvider dataProvider) {
        try {
            DataCollectBiz trackBiz = new BindCardPayDataCollectBiz("SELECT_PAYMETHOD", dataProvider);
            trackBiz.execute(null);
        } catch (Exception e) {
            LogUtil.e("PaySyncOwnedCardsAuthPresenter", "SELECT_PAYMETHOD exception: %s", e);
        }
    }

    @Override
    public void trackSelectCard(QuerySameIdentityBankCardsInfo info, List<String> realNames) {
        // The parameters are built up front in one object, and the provider below returns that
        // same object.
        JSONObject commParams = new JSONObject();
        LogicUtil.jsonPut(commParams, "cardBindType", "recommendExistBind");
        LogicUtil.jsonPut(commParams, "payMethod", "newQuick");
        // A null or empty list is sent as the text null; otherwise the names are comma-joined, so
        // a list of A and B becomes A,B.
        if (realNames == null || realNames.isEmpty()) {
            LogicUtil.jsonPut(commParams, "systemReturnVerifyName", "null");
        } else {
            LogicUtil.jsonPut(commParams, "systemReturnVerifyName", TextUtils.join(",", realNames));
        }
        // Identity here comes from the shared BaseData.queryIdentityInfo, not from the dialog
        // arguments that IDENTITY_VERIFY uses.
        if (BaseData.queryIdentityInfo != null) {
            JSONObject identityInfo = new JSONObject();
            LogicUtil.jsonPut(identityInfo, "name", BaseData.queryIdentityInfo.maskedTrueName);
            LogicUtil.jsonPut(identityInfo, "card", BaseData.queryIdentityInfo.maskedCertNo);
            LogicUtil.jsonPut(identityInfo, "identityFrom", BaseData.queryIdentityInfo.identityOrigin);
            LogicUtil.jsonPut(commParams, "identityInfo", identityInfo);
        }
        // A missing info object or default card is sent as bankId with the text null.
        if (info == null || info.getDefaultCard() == null) {
            LogicUtil.jsonPut(commParams, "bankId", "null");
        } else {
            LogicUtil.jsonPut(commParams, "bankId", info.getDefaultCard().bankId);
        }
        DataCollectBiz.DataProvider dataProvider = new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                return commParams;
            }
        };
        // This value is added after the provider was created, but the provider returns the same
        // object, so the flag is still sent: true only when the presenter reports identified and
        // info is non-null.
        if (isIdentified() && info != null) {
            LogicUtil.jsonPut(commParams, "isRealNameUrsAccountId", "true");
        } else {
            LogicUtil.jsonPut(commParams, "isRealNameUrsAccountId", "false");
        }
        trackSelectPayMethod(dataProvider);
    }
}
