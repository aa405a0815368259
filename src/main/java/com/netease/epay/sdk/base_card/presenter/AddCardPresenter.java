/*
 * Loads the data for the add-card fragment and pushes it into the host. On initView it requests
 * identity info, and once that response arrives it queries the signable banks. The bank result
 * feeds the host's bank list, recommendations, coupon and auto-jump. The bank query also stores
 * two values in fields (showSameIdentityBankCards, supportGateSignBanks) that later calls use.
 * Other entry points query gate-sign support for one bank, or load same-identity info and open the
 * sync-auth dialog. Protected hooks let subclasses change the request params, the bank-list
 * fragment, the pre-init step and identity handling.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QueryBankInfo;
import com.netease.epay.sdk.base_card.model.QuerySupportGateSign;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddCardPresenter {

    protected AddCardFragment host;
    protected SdkActivity actv;

    /**
     * Set only in afterRequestBanks, so this stays false and supportGateSignBanks stays null until
     * a bank query succeeds; jumpToOneKeyAddCardBankList does nothing before then.
     */
    protected boolean showSameIdentityBankCards;
    protected ArrayList<SupportAllBank> supportGateSignBanks;

    public AddCardPresenter(AddCardFragment host) {
        this.host = host;
        // The host should already be attached to an SdkActivity; a detached host leaves actv null,
        // and isFragmentAlive then reports false.
        actv = (SdkActivity) host.getActivity();
    }

    private void afterRequestBanks(QueryBankInfo queryBankInfo) {
        if (queryBankInfo == null) {
            return;
        }

        showSameIdentityBankCards = queryBankInfo.showSameIdentityBankCards;
        supportGateSignBanks = queryBankInfo.getSupportGateSignBanks();

        ArrayList<SupportAllBank> banks = new ArrayList<>();
        // Gate-sign banks go first unless host.bankFilter() is true. Example: 2 gate-sign banks
        // and 5 support banks give a list of 7 with the 2 first; with the filter on, the list has
        // only the 5.
        if (supportGateSignBanks != null && !host.bankFilter()) {
            banks.addAll(supportGateSignBanks);
        }

        ArrayList<SupportAllBank> supportBanks = queryBankInfo.supportBanks;
        if (null != supportBanks) {
            banks.addAll(supportBanks);
        }
        host.updateBankListView(banks);
        host.updateRecommendBanks(queryBankInfo.mergeRecommendCards());
        host.updateOrderInfo(queryBankInfo.proposalCoupon);
        // The string form of the whole response is cached in BaseData.
        BaseData.supportBanksJsonEnCodes = queryBankInfo.toString();
        // Only supportBanks are offered for the auto-jump; gate-sign banks are left out.
        host.autoJumpToFirstBankPage(queryBankInfo.supportBanks);
    }

    /**
     * The identity callbacks use this to skip work once the fragment is hidden or its activity is
     * finishing.
     */
    private boolean isFragmentAlive() {
        return host != null && host.isVisible() && actv != null && !actv.isFinishing();
    }

    /**
     * Every request in this class starts from these base params with the biz type added;
     * subclasses override this to add fields.
     */
    protected JSONObject getJsonForCard() {
        return new JsonBuilder().addBizType().build();
    }

    public boolean isShowSameIdentityBankCards() {
        return showSameIdentityBankCards;
    }

    public void initView() {
        HttpClient.startRequest("get_identity_info.htm", getJsonForCard(), false, actv, new NetCallback<IdentityData>() {
            @Override
            public void onResponseArrived() {
                // The bank query is chained to the identity response, so the two requests run one
                // after the other; the identity result itself only updates the input hint.
                if (isFragmentAlive()) {
                    preInitView();
                }
            }

            @Override
            public void success(FragmentActivity actv, IdentityData result) {
                if (isFragmentAlive()) {
                    if (result != null && result.identityInfo != null) {
                        updateIdentityInfo(result);
                    }
                }
            }
        });
    }

    protected void preInitView() {
        queryBanks();
    }

    protected CardBankListFragment getCardBankListFragment(String bankJson) {
        return CardBankListFragment.getInstance(bankJson);
    }

    /**
     * Empty hook for subclasses.
     */
    public void trackEnterBiz() {

    }

    public void jumpToOneKeyAddCardBankList() {
        // Banks must already be loaded and the activity must be a FragmentLayoutActivity. The
        // gate-sign banks are serialized with Gson and passed to the list fragment as a JSON
        // string; an empty list becomes "[]", which still opens the page.
        if (supportGateSignBanks != null && (actv instanceof FragmentLayoutActivity)) {
            String gateSignBankStr = SdkGson.getGson().toJson(supportGateSignBanks);
            if (!TextUtils.isEmpty(gateSignBankStr)) {
                ((FragmentLayoutActivity) actv).setContentFragment(getCardBankListFragment(gateSignBankStr));
            }
        }
    }

    public void loadSameIdentityInfo() {
        JSONObject jsonRequest = getJsonForCard();
        LogicUtil.jsonPut(jsonRequest, "queryScene", "SYNC_SAME_NAME_ACCOUNT_BANK_CARD");
        HttpClient.startRequest("query_identity_info.htm", jsonRequest, false, actv, new NetCallback<QueryIdentityInfo>() {
            @Override
            public void success(FragmentActivity actv, QueryIdentityInfo result) {
                // Only a null host is checked here, not whether the fragment is still visible.
                if (host == null) {
                    return;
                }
                BaseData.queryIdentityInfo = result;
                // The host's provider is injected before the auth dialog is shown, so that
                // dialog's presenters come from this host.
                SyncOwnedCardsHelper.injectPresenterProvider(host.getSyncOwnedCardsPresenterProvider());
                SyncOwnedCardsHelper.showSyncOwnedCardsAuthDialog(host.getActivity(), result);
            }
        });
    }

    protected void queryBanks() {
        JSONObject jsonObject = getJsonForCard();
        // payType is sent only for preAuth payments.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jsonObject, "payType", BaseData.payType);
        }
        // When AddCardOpenLogic reports the bank app as not installed, {"cmbAppInstallFlag":false}
        // is sent as a JSON string value, not as a nested object; when the app is installed the
        // key is left out.
        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {
            JSONObject bankAppInstallFlag = new JSONObject();
            LogicUtil.jsonPut(bankAppInstallFlag, "cmbAppInstallFlag", Boolean.FALSE);
            LogicUtil.jsonPut(jsonObject, "bankAppInstallFlag", bankAppInstallFlag.toString());
        }

        HttpClient.startRequest("query_all_sign_bank_list.htm", jsonObject, false, actv, new NetCallback<QueryBankInfo>() {
            @Override
            public void success(FragmentActivity actv, QueryBankInfo result) {
                afterRequestBanks(result);
            }
        });
    }

    public void querySupportGateSign(String bankId) {
        JSONObject jsonObject = getJsonForCard();
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jsonObject, "payType", BaseData.payType);
        }
        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {
            JSONObject bankAppInstallFlag = new JSONObject();
            LogicUtil.jsonPut(bankAppInstallFlag, "cmbAppInstallFlag", Boolean.FALSE);
            LogicUtil.jsonPut(jsonObject, "bankAppInstallFlag", bankAppInstallFlag.toString());
        }

        LogicUtil.jsonPut(jsonObject, "bankId", bankId);
        // The params match queryBanks plus bankId. The empty onUnhandledFail override means
        // failures of this query show nothing further here.
        HttpClient.startRequest("query_support_gate_sign.htm", jsonObject, false, actv, new NetCallback<QuerySupportGateSign>() {
            @Override
            public void onUnhandledFail(FragmentActivity actv, NewBaseResponse response) {
            }

            @Override
            public void success(FragmentActivity actv, QuerySupportGateSign result) {
                // Only the first returned bank is used; a null or empty result does nothing.
                if (result != null && result.banks != null && !result.banks.isEmpty()) {
                    host.jumpToBankPage(result.banks.get(0));
                }
            }
        });
    }

    /**
     * identityInfo must be non-null here, which initView checks before calling; subclasses may
     * override to add steps.
     */
    protected void updateIdentityInfo(IdentityData identityData) {
        BaseData.setUserName(identityData.identityInfo.trueName);
        BaseData.identityInfo = identityData.identityInfo;

        host.updateInputCardHint();
    }
}
