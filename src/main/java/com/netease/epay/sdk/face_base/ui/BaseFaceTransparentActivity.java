/*
 * Fetches the face main config when created, keeps its liveness settings and suggestChannel, and
 * then picks the way into the face screen. An H5 call either goes on or is blocked when the config
 * reports degradation. A scene with passed-in identity goes on with the controller's trueName. Any
 * other scene first asks the server for the user's identity and continues with the returned name.
 * Every failure or refusal ends in closeFaceController, which finishes this page and hands an
 * event to the controller's deal. Subclasses supply the controller and the actual face screen.
 */
package com.netease.epay.sdk.face_base.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.model.FaceMain;
import com.netease.epay.sdk.face_base.R;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

abstract public class BaseFaceTransparentActivity extends SdkActivity {

    protected FaceMain.AgreementInfo agreementInfo;

    protected String checkType;

    /**
     * These liveness settings are copied from the main config response for subclasses to use when
     * go2FaceActivity opens the face screen.
     */
    protected String livenessSeq;
    protected String livenessLevel;
    protected String hackThreshold;
    protected String detectTimeout;
    protected String suggestChannel;
    protected boolean faceDegraded = false;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {

        setContentView(R.layout.epaysdk_actv_transparent);
        getMainInfo();
    }

    abstract public BaseFaceController getFaceController();

    /**
     * The name comes from controller.trueName for H5 and passed-identity scenes, and from
     * BaseData.userName after the identity lookup.
     */
    abstract protected void go2FaceActivity(String trueName);

    /**
     * The page is finished first, then the controller receives an event with no object. With no
     * controller, only the finish happens.
     */
    protected void closeFaceController(String code, String msg) {
        finish();
        BaseFaceController controller = getFaceController();
        if (controller != null) {
            BaseEvent event = new BaseEvent(code, msg, null);
            controller.deal(event);
        }
    }

    private void getMainInfo() {
        JSONObject json = new JsonBuilder().build();
        BaseFaceController controller = getFaceController();
        if (controller != null) {
            // The bizType key is added only when a controller is found.
            LogicUtil.jsonPut(json, "faceDetectBizType",controller.getBizType());
        }
        HttpClient.startRequest("faceDetect_main_config.data", json, false, this, new NetCallback<FaceMain>() {

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // For a failure not handled elsewhere, the server message is shown. Dismissing it
                // closes the flow with the code and message it returns.
                String msg = response.retdesc;
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, msg,
                        new OnlyMessageFragment.IOnlyMessageCallback() {
                            @Override
                            public void callback(String code, String msg) {
                                closeFaceController(code, msg);
                            }
                        }), BaseFaceTransparentActivity.this);
            }

            @Override
            public void success(FragmentActivity activity, FaceMain result) {
                // suggestChannel is written into the controller, which later returns it from deal,
                // and into this activity.
                if (controller != null) {
                    controller.suggestChannel = result.suggestChannel;
                }

                suggestChannel = result.suggestChannel;
                livenessSeq = result.livenessSeq;
                livenessLevel = result.livenessLevel;
                hackThreshold = result.hackThreshold;
                detectTimeout = result.detectTimeout;
                checkType = result.checkType;
                agreementInfo = result.agreementInfo;
                // A null faceDegrade counts as not degraded.
                faceDegraded = result.faceDegrade != null && result.faceDegrade;
                goNext();
            }
        },!AppUtils.isEpayApp(this));
    }

    private void goNext() {
        BaseFaceController controller = getFaceController();
        // The H5 case is decided first, so an H5 call whose scene is also unidentified still
        // checks faceDegraded before going on.
        if (controller != null && controller.isInvokeByH5c()) {
            if (faceDegraded) {
                closeFaceController("FC01d9", "降级阻断");
            } else {
                go2FaceActivity(controller.trueName);
            }
        } else if (controller != null && controller.checkUnidentified()) {
            go2FaceActivity(controller.trueName);
        } else {
            // This branch also runs when controller is null, in which case only the base parameters
            // are sent.
            HttpClient.startRequest("get_identity_info.htm",
                    controller != null ? controller.getDataForFace() : new JsonBuilder().build(),
                    false, this, new NetCallback<IdentityData>() {

                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    String code = response.retcode;
                    String msg = response.retdesc;

                    // FC0104 gets a two-button dialog: the left button closes the flow with this
                    // code and message, and the right button starts the add-card flow. Any other
                    // code gets a single-message dialog that closes the flow.
                    if ("FC0104".equals(code)) {
                        TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                            @Override
                            public String getCode() {
                                return code;
                            }

                            @Override
                            public String getMsg() {
                                return msg;
                            }

                            @Override
                            public void leftClick() {
                                closeFaceController(code, msg);
                            }

                            @Override
                            public void rightClick() {
                                goAddCard();
                            }

                            @Override
                            public String getRight() {
                                return getString(R.string.epaysdk_need_add_card);
                            }
                        }).show(getSupportFragmentManager(), "TwoButtonMessageFragment");

                    } else {
                        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(code, msg,
                                new OnlyMessageFragment.IOnlyMessageCallback() {
                                    @Override
                                    public void callback(String code, String msg) {
                                        closeFaceController(code, msg);
                                    }
                                }), BaseFaceTransparentActivity.this);
                    }

                    // Returning true marks every failure as handled here, so the default failure
                    // handling does not run as well.
                    return true;
                }

                @Override
                public void success(FragmentActivity activity, IdentityData result) {
                    // The identity info is stored in shared BaseData before the name check, so it
                    // is kept even when the name turns out empty.
                    BaseData.setUserName(result.identityInfo.trueName);
                    BaseData.identityInfo = result.identityInfo;
                    if (!TextUtils.isEmpty(BaseData.userName)) {
                        go2FaceActivity(BaseData.userName);
                    } else {
                        // An empty user name is treated as if the server had returned FC0104, so
                        // the same add-card dialog appears, with the message from
                        // getNonIdentityTip.
                        NewBaseResponse response = new NewBaseResponse<>("FC0104", getNonIdentityTip());
                        parseFailureBySelf(response);
                    }
                }
            });

        }
    }

    private String getNonIdentityTip() {
        // The tip is the msg key of this config JSON. A missing config, a parse error or an empty
        // msg all fall back to the string resource; for example, a config whose msg is empty gives
        // the resource text.
        String json = ConfigQuery.getInstance().query("NEPFaceNoneIdentityConfig");
        String tip = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                tip = jsonObject.optString("msg");
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0202_P");
            }
        }

        return TextUtils.isEmpty(tip) ? getString(R.string.epaysdk_none_identity) : tip;
    }

    private void goAddCard() {
        boolean hasValidBankCard = false;
        // Whatever the card flow reports, the face flow is closed with FC0104 and the card flow's
        // message, so the face step is not retried after a card is added.
        ControllerRouter.route("card", BaseFaceTransparentActivity.this,
                ControllerJsonBuilder.getCardJson(hasValidBankCard, 3, null), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        closeFaceController("FC0104", result.msg);
                    }
                });
    }
}
