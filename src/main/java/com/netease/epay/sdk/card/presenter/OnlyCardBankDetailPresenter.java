/*
 * Customises the bank detail step of the add-card-only flow according to the card controller's
 * type, read once at construction. Type 13 and non-identity scenes skip the real-name check and
 * send risk-face responses to real-name verification under their own scene names. For type 4 the
 * done button first asks judge_bank_allow_Upgrade.htm whether the bank allows an upgrade. Face
 * verification results and the add-card page are passed back through the controller and the
 * current AddCardActivity.
 */
package com.netease.epay.sdk.card.presenter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.model.UpgradeIdentityData;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class OnlyCardBankDetailPresenter extends CardBankDetailPresenter {

    /**
     * Stays 0 when no card controller is registered, which selects none of the special branches.
     */
    protected int ctrlType;

    public OnlyCardBankDetailPresenter(CardBankDetailFragment fragment) {
        super(fragment);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) (ControllerRouter.getController("card"));
        if (controller != null) this.ctrlType = controller.type;
    }

    @Override
    protected void cacheFaceVerifyId(ControllerResult result) {
        super.cacheFaceVerifyId(result);
        if (!TextUtils.isEmpty(livenessId)) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) (ControllerRouter.getController("card"));
            if (controller != null) {
                controller.livenessId = livenessId;
                controller.isFaceSuccess = result.isSuccess;
            }
        }
    }

    @Override
    public boolean needFaceVerify(NewBaseResponse response) {

        // Type 13 is checked before the non-identity scene, so it keeps its own scene name; each
        // branch needs a risk-face response, and everything else falls through to the base check.
        if (ctrlType == 13 && containRiskFace(response)) {
            goRealName("verified_inGateSign");
            return true;
        }

        // 非实人身份场景，需在此进行风险感知判断并处理
        if (AddOrVerifyCardController.isNotIdentityScene() && containRiskFace(response)) {
            goRealName("NOT_IDENTITY_SDK_BIND_CARD");
            return true;
        }

        return super.needFaceVerify(response);
    }

    @Override
    public JSONObject getJsonForCard() {
        // Builds a fresh request body from the controller's card data on every call.
        return AddOrVerifyCardController.getJsonForCard().build();
    }

    @Override
    public boolean isIdentified() {
        // 该控制类型不做实名校验
        if (ctrlType == 13) return true;
        // 非鉴权场景 不做实名校验
        if (AddOrVerifyCardController.isNotIdentityScene()) return true;
        return super.isIdentified();
    }


    @Override
    public void jumpToAddCard1(String from) {
        // Uses whichever activity is on top; if it is not AddCardActivity nothing is shown.
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        if (activity instanceof AddCardActivity) {
            ((AddCardActivity) activity).setContentFragment(OnlyAddCard1Fragment.getInstance(from));
        }
    }

    @Override
    public void doneClick() {
        // Only type 4 checks upgrade eligibility before continuing.
        if (ctrlType == 4) {
            goAllowUpgrade();
        } else {
            super.doneClick();
        }
    }

    /**
     * Does nothing without a selected card; the button is disabled while the request runs and
     * re-enabled in onResponseArrived.
     */
    protected void goAllowUpgrade() {
        if (card == null) return;

        host.setButtonEnable(false);
        JSONObject jsonObject = getJsonForCard();
        LogicUtil.jsonPut(jsonObject, "bankId", card.bankId);
        HttpClient.startRequest("judge_bank_allow_Upgrade.htm", jsonObject, false, actv, new NetCallback<UpgradeIdentityData>() {
            @Override
            public void onResponseArrived() {
                host.setButtonEnable(true);
            }

            @Override
            public void success(FragmentActivity currentHost, UpgradeIdentityData result) {
                // An allowed upgrade continues at once; otherwise unSupportDesc is shown, and
                // closing it continues only when isAllowSign is true.
                if (result.isAllowUpgrade) {
                    next();
                } else {
                    // Copied into a local so the dialog callback can read it later.
                    boolean ifAllowSign = result.isAllowSign;
                    OnlyMessageFragment onlyMessageFragment = OnlyMessageFragment.getInstance("code", result.unSupportDesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                        @Override
                        public void callback(String req, String retCode) {
                            if (ifAllowSign) {
                                next();
                            }
                        }
                    });
                    onlyMessageFragment.show(actv.getSupportFragmentManager(), "WarningFragment");
                }
            }
        });
    }


}
