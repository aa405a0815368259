/*
 * Adds a second report to the base trackEnter. It goes through OnlyAddCardDataCollectBiz under the
 * add-card flow, with cardBindType set to recommendExistBind.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.OnlyAddCardDataCollectBiz;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsAuthPresenter;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.biz.DataCollectBiz;

import org.json.JSONObject;

/**
 * The add-card flow's authorisation to bring over cards held under the user's identity; its
 * showing is reported as a step of the flow.
 */
public class OnlyAddCardSyncOwnedCardsAuthPresenter extends SyncOwnedCardsAuthPresenter {

    public OnlyAddCardSyncOwnedCardsAuthPresenter(SyncOwnedCardsAuthDialogFragment host) {
        super(host);
    }

    @Override
    public void trackEnter() {
        super.trackEnter();
        // The report needs an activity to be sent from; a detached dialog skips it, while the base
        // tracking has already run.
        if (host == null || host.getActivity() == null) {
            return;
        }
        // The provider returns a fresh JSONObject each time it is asked, so the data holds only
        // the one field.
        new OnlyAddCardDataCollectBiz("POP_REALNAME_VERIFICATION", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                JSONObject params = new JSONObject();
                LogicUtil.jsonPut(params, "cardBindType", "recommendExistBind");
                return params;
            }
        }).execute(host.getActivity());
    }
}
