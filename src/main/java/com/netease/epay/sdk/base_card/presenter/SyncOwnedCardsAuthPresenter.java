/*
 * Runs the confirm step of a dialog that shows masked identity data. confirmAuth encrypts the
 * masked name and certificate number and asks the server to check the identity; on success
 * loadOwnedCards queries the bank cards held under the same identity. At the same time
 * modifyAuthInfo records the user's authorization in a separate request. If the card query fails
 * with a face-check risk, goFace routes to face verification and repeats the query once that
 * passes. When cards come back, the host dialog is dismissed and a confirmation dialog opens with
 * the default card, the identity info and the card list as JSON.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SyncOwnedCardsAuthIdentityInfo;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.ui.GuardianConsentFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * desc   : 含有关键信息模糊化的用户信息授权确认流程（无短信）
 */
public class SyncOwnedCardsAuthPresenter {
    /**
     * Dialog fragment that supplies the identity arguments and the activity; most steps return
     * early when it or its activity is null.
     */
    protected final SyncOwnedCardsAuthDialogFragment host;

    public SyncOwnedCardsAuthPresenter(SyncOwnedCardsAuthDialogFragment host) {
        this.host = host;
    }

    /**
     * Tracking hooks with empty bodies here; being public and non-final they can be overridden,
     * and trackConfirm runs at the end of every confirmAuth call.
     */
    public void trackEnter() {
    }

    public void trackConfirm() {

    }

    public void trackCloseClickEvent() {

    }

    /**
     * Only a successful face result re-runs the card query; a failed or cancelled check does
     * nothing, so the auth dialog stays as it was.
     */
    private void goFace() {
        if (host == null) {
            return;
        }
        if (host.getActivity() == null) {
            return;
        }
        JSONObject props = ControllerJsonBuilder.getFaceJson("risk", null);
        LogicUtil.jsonPut(props, "sceneType", "SHOW_SAME_IDENTITY_BANK_CARDS");
        ControllerRouter.route("face", host.getActivity(), props, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    // 人脸验证通过后重新查询同名银行卡
                    loadOwnedCards();
                }
            }
        });
    }

    /**
     * Queries the same-identity cards with a bare base parameter object and routes the outcome: a
     * face-risk failure goes to goFace, and a non-empty card list goes to the confirm dialog.
     */
    private void loadOwnedCards() {
        if (host == null) {
            return;
        }
        JSONObject param = new JsonBuilder().build();
        NetCallback<QuerySameIdentityBankCardsInfo> queryIdentityCallback = new NetCallback<QuerySameIdentityBankCardsInfo>() {
            // Filled in onBodyJson so that both the success and face-failure paths can pass the
            // risk items to trackSelectCard; stays null until a body has been parsed.
            private List<String> riskValidateItems;

            @Override
            public boolean parseFailureBySelf(NewBaseResponse failure) {
                // Returning true suppresses the default failure handling; tracking is called with
                // a null model because no card list exists on this path.
                if (containRiskFace(failure)) {
                    goFace();
                    trackSelectCard(null, riskValidateItems);
                    return true;
                }
                return super.parseFailureBySelf(failure);
            }

            @Override
            public QuerySameIdentityBankCardsInfo onBodyJson(String body) {
                try {
                    // The body is parsed once here only to read riskValidateItems;
                    // super.onBodyJson still builds the returned model, and a parse error is
                    // reported without stopping that call.
                    QuerySameIdentityBankCardsInfo queryIdentityInfo = SdkGson.getGson().fromJson(body, QuerySameIdentityBankCardsInfo.class);
                    if (queryIdentityInfo != null) {
                        riskValidateItems = queryIdentityInfo.riskValidateItems;
                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e, "EP0414");
                }
                return super.onBodyJson(body);
            }

            @Override
            public void success(FragmentActivity activity, QuerySameIdentityBankCardsInfo model) {
                if (host == null) {
                    return;
                }
                if (host.getActivity() == null) {
                    return;
                }
                // The dialog is dismissed before the card list is checked, so an empty or null
                // result closes it and shows nothing else.
                host.dismissAllowingStateLoss();
                if (model == null || model.bankCards == null || model.bankCards.isEmpty()) {
                    // 没有卡不处理
                    return;
                }
                // The default card's quickPayId becomes the card first selected in the confirm
                // dialog.
                String defaultQuickPayId = model.getDefaultCard().quickPayId;
                SyncOwnedCardsHelper.showSyncOwnedCardsConfirmDialog(host.getActivity(), true, defaultQuickPayId, SdkGson.getGson().toJson(host.getIdentityInfoFromArgs()), SdkGson.getGson().toJson(model));
                trackSelectCard(model, riskValidateItems);
            }
        };
        HttpClient.startRequest("query_same_identity_bank_cards.htm", param, false, host.getActivity(), queryIdentityCallback);
    }

    /**
     * A face risk needs retcode 050003 and a non-null faceType other than "auditing"; for example
     * faceType "auditing" returns false and the failure falls to default handling.
     */
    protected boolean containRiskFace(NewBaseResponse failure) {
        if (TextUtils.equals("050003", failure.retcode)) {
            String riskFaceType = failure.riskType.faceType;
            return riskFaceType != null && !TextUtils.equals("auditing", riskFaceType);
        }
        return false;
    }

    /**
     * Entry point for the confirm button; it needs identity info in the host's arguments, else
     * nothing is sent or tracked.
     */
    public void confirmAuth() {
        if (host == null) {
            return;
        }
        SyncOwnedCardsAuthIdentityInfo identityInfo = host.getIdentityInfoFromArgs();
        if (identityInfo == null) {
            return;
        }
        JSONObject param = new JsonBuilder().build();
        String trueName = identityInfo.maskedTrueName;
        String certNo = identityInfo.maskedCertNo;
        // Only when both masked values are non-empty are they encrypted and cardBindType added;
        // otherwise the request carries just checkScene.
        if (!TextUtils.isEmpty(trueName) && !TextUtils.isEmpty(certNo)) {
            // 已实名
            String key = DigestUtil.getAesKey(ControllerRouter.getTopBus());
            String encryptedName = SdkBase64.encode(AES.encode(trueName, key));
            String encryptedCardNo = SdkBase64.encode(AES.encode(certNo, key));
            LogicUtil.jsonPut(param, "trueName", encryptedName);
            LogicUtil.jsonPut(param, "certNo", encryptedCardNo);
            LogicUtil.jsonPut(param, "cardBindType", "recommendExistBind");
        }
        LogicUtil.jsonPut(param, "checkScene", "SYNC_SAME_NAME_ACCOUNT_BANK_CARD");
        HttpClient.startRequest("check_identity_info.htm", param, false, host.getActivity(),
                new NetCallback<Object>() {
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse failure) {
                        // Retcode 069190 opens guardian consent, and accepting it runs confirmAuth
                        // from the start, which sends modify_auth_info and tracks the confirm
                        // again; the failure is consumed even when the host is gone.
                        if ("069190".equals(failure.retcode)) {
                            if (host != null && host.getActivity() != null) {
                                GuardianConsentFragment.show(host.getActivity(), failure.retdesc, "recommendExistBind", () -> confirmAuthAgain());
                            }
                            return true;
                        }
                        return super.parseFailureBySelf(failure);
                    }

                    private void confirmAuthAgain() {
                        confirmAuth();
                    }

                    @Override
                    public void success(FragmentActivity activity, Object model) {
                        // A passed identity check leads straight to the same-identity card query.
                        loadOwnedCards();
                    }
                });
        // Both run right after the check request is started, without waiting for its result.
        modifyAuthInfo();
        trackConfirm();
    }

    /**
     * Sends authFlag "Y" for QUERY_URS_IDENTITY with no activity; every failure is swallowed by
     * returning true and success does nothing, so the flow never depends on this call.
     */
    private void modifyAuthInfo() {
        JSONObject modifyAuthParam = new JsonBuilder().build();
        LogicUtil.jsonPut(modifyAuthParam, "authFlag", "Y");
        LogicUtil.jsonPut(modifyAuthParam, "authType", "QUERY_URS_IDENTITY");
        HttpClient.startRequest("modify_auth_info.htm", modifyAuthParam, false, null, new NetCallback<Object>() {

            @Override
            public boolean parseFailureBySelf(NewBaseResponse failure) {
                return true;
            }

            @Override
            public void success(FragmentActivity activity, Object model) {
            }
        }, false);
    }

    /**
     * True only when the shared BaseData identity exists and is marked identified; it is not
     * called within this class.
     */
    protected boolean isIdentified() {
        return BaseData.identityInfo != null && BaseData.identityInfo.identified;
    }

    /**
     * Empty tracking hook; on the face-risk path bankCardsInfo is null.
     */
    public void trackSelectCard(QuerySameIdentityBankCardsInfo bankCardsInfo, List<String> riskValidateItems) {
    }
}
