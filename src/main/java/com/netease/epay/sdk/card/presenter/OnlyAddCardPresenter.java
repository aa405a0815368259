/*
 * Adapts the shared add-card presenter to the standalone bind-card flow by supplying this flow's
 * bank list fragment and card request JSON. It also reports an entry tracking event. Once identity
 * data loads, it shows upgrade tips on the fragment and records the returned scene on the
 * controller registered as "card".
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.OnlyAddCardDataCollectBiz;
import com.netease.epay.sdk.base_card.presenter.AddCardPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCardFragment;
import com.netease.epay.sdk.card.ui.OnlyCardBankListFragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class OnlyAddCardPresenter extends AddCardPresenter {
    /**
     * The same fragment handed to the superclass, kept with its concrete type so that
     * fragment-specific calls such as setUpgradeTip are available.
     */
    protected OnlyAddCardFragment host;

    public OnlyAddCardPresenter(OnlyAddCardFragment addCardFragment) {
        super(addCardFragment);
        host = addCardFragment;
    }

    @Override
    protected CardBankListFragment getCardBankListFragment(String inUseBankType) {
        return OnlyCardBankListFragment.getInstance(inUseBankType);
    }

    @Override
    protected JSONObject getJsonForCard() {
        return AddOrVerifyCardController.getJsonObjForCard();
    }

    @Override
    public void trackEnterBiz() {
        // The data provider reads the activity again when the event is built, so tracking is
        // skipped entirely when the fragment has no attached activity.
        if (host == null || host.getActivity() == null) {
            return;
        }
        new OnlyAddCardDataCollectBiz("ENTER_BIND_HOME", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                JSONObject data = new JSONObject();
                LogicUtil.jsonPut(data, "payMethod", "newQuick");

                JSONObject innerObject = new JSONObject();
                LogicUtil.jsonPut(innerObject, "isShow", AddCardUtils.isOcrEnable(host.getActivity()) ? "Y" : "N");
                LogicUtil.jsonPut(innerObject, "channel", "tencentCloud");
                // bankOcrInfo is put in as a serialized JSON string, not a nested object, for
                // example {"isShow":"Y","channel":"tencentCloud"}.
                LogicUtil.jsonPut(data, "bankOcrInfo", innerObject.toString());
                return data;
            }
        }).execute(host.getActivity());
    }

    @Override
    protected void updateIdentityInfo(IdentityData data) {
        // Base handling runs first; data.identityInfo is then dereferenced with no null check, so
        // it must be present in the response.
        super.updateIdentityInfo(data);
        host.setUpgradeTip(data.identityInfo.upgradeTips, data.identityInfo.upgradeSpecialTips);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            controller.scene = data.scene;
            // Only this scene changes the SDK-wide sub-business type; any other scene leaves
            // BaseData.subBizType as it already was.
            if ("NOT_IDENTITY_SDK_BIND_CARD".equals(controller.scene)) {
                BaseData.subBizType = "buffAddCard";
            }
        }
    }
}
