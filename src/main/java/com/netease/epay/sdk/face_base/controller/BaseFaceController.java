/*
 * Holds the parameters of one face-verification request, read once from the controller JSON in the
 * constructor. It turns them into the request body for face calls and into the result given back
 * when the flow ends. Activities read the public fields and use getDataForFace, checkUnidentified
 * and isInvokeByH5c to choose their path. The transparent activity writes suggestChannel, which
 * deal later returns along with verifyId. deal is the single exit: it either leaves the SDK or
 * reports to the callback given at construction.
 */
package com.netease.epay.sdk.face_base.controller;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFaceController extends BaseController {

    protected boolean getFaceMainInfo = false;

    protected String bizType;
    public String sceneType;
    protected String quickPayId;
    protected String certNo;
    public String trueName;
    public String bindAccountId;
    public String uuid;
    public String verifyId;
    // 查询接口返回的 suggestChannel
    public String suggestChannel;
    public boolean isSupportChangeWay;
    public boolean isShowClose;
    public String h5cFaceBizInfo;
    // 用于判断是否h5调起人脸
    public boolean invokeByH5c;
    public JSONObject operateBiometrics;
    public JSONObject riskVerifyDataCollectInfo;
    public String bankId;
    public String cardBindType;

    @Keep
    public BaseFaceController(JSONObject controllerParams, ControllerCallback callback) throws JSONException {
        super(controllerParams, callback);

        // Construction writes shared static state. BaseData.subBizType is set only when
        // CoreData.biz is the verify-face biz; otherwise it is left as it was.
        if (CoreData.biz == BizType.BIZ_VERIFY_FACE) {
            BaseData.subBizType = "validateFace";
        }

        // getString throws JSONException when bizType is absent, so construction fails without it.
        // Every other key is optional and falls back to an empty string, false or null.
        bizType = controllerParams.getString("bizType");
        uuid = controllerParams.optString("UUID");
        getFaceMainInfo = controllerParams.optBoolean("getFaceMainInfo");
        sceneType = controllerParams.optString("sceneType");
        quickPayId = controllerParams.optString("quickPayId");
        certNo = controllerParams.optString("certNo");
        trueName = controllerParams.optString("trueName");
        bindAccountId = controllerParams.optString("bindAccountId");
        isSupportChangeWay = controllerParams.optBoolean("isSupportChangeWay");
        isShowClose = controllerParams.optBoolean("isShowClose");
        h5cFaceBizInfo = controllerParams.optString("h5cFaceBizInfo");
        // For an empty bizType, invokeByH5c stays false. Only the prefix is checked, so a bizType
        // of h5cScene_sdkFace_pay would set it true.
        if(!TextUtils.isEmpty(bizType)) {
            invokeByH5c = bizType.startsWith("h5cScene_sdkFace");
        }

        operateBiometrics = controllerParams.optJSONObject("operateBiometrics");
        riskVerifyDataCollectInfo = controllerParams.optJSONObject("riskVerifyDataCollectInfo");
        bankId = controllerParams.optString("bankId");
        cardBindType = controllerParams.optString("cardBindType");
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        // Without a callback, the SDK is exited directly and a non-empty verifyId goes along as
        // the event object. With a callback, the result goes through exitByCallBack.
        if (callback == null) {
            if (!TextUtils.isEmpty(verifyId)) {
                baseEvent.obj = verifyId;
            }
            exitSDK(baseEvent);
        } else {
            // The result data stays null unless verifyId is non-empty; then it carries verifyId
            // and suggestChannel. A failed put is only reported through ExceptionUtil, so the
            // callback still gets the event's code and message.
            JSONObject objJson = null;
            if (!TextUtils.isEmpty(verifyId)) {
                objJson = new JSONObject();
                try {
                    objJson.put("verifyId", verifyId);
                    objJson.put("suggestChannel", suggestChannel);
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0205_P");
                }
            }
            exitByCallBack(new ControllerResult(baseEvent.code, baseEvent.msg, objJson, baseEvent.activity));
        }
    }

    public JSONObject getDataForFace() {
        JSONObject jsonObj = new JsonBuilder().build();
        // Identity fields are considered only when sceneType is set. With an empty scene, certNo
        // and trueName are never sent, even if both were passed in.
        boolean emptySceneType = TextUtils.isEmpty(sceneType);
        if (!emptySceneType) {
            LogicUtil.jsonPut(jsonObj, "sceneType", sceneType);

            // Example: sceneType authBind with certNo and trueName set and bindAccountId empty
            // gives sceneType plus the encoded certNo and trueName, and no bindAccount key.
            if (checkUnidentified()) {
                String key = DigestUtil.getAesKey(ControllerRouter.getTopBus());
                try {
                    addIdentityInfo(jsonObj, key);
                    if (!TextUtils.isEmpty(bindAccountId)) {
                        LogicUtil.jsonPut(jsonObj, "bindAccount", SdkBase64.encode(AES.encode(bindAccountId, key)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(quickPayId)) {
            LogicUtil.jsonPut(jsonObj, "quickPayId", quickPayId);
        }

        if (!TextUtils.isEmpty(h5cFaceBizInfo)) {
            LogicUtil.jsonPut(jsonObj, "h5cFaceBizInfo", h5cFaceBizInfo);
        }

        if (operateBiometrics != null) {
            LogicUtil.jsonPut(jsonObj, "operateBiometrics", operateBiometrics);
        }

        if (riskVerifyDataCollectInfo != null) {
            LogicUtil.jsonPut(jsonObj, "riskVerifyDataCollectInfo", riskVerifyDataCollectInfo);
        }

        if (!TextUtils.isEmpty(bankId)) {
            LogicUtil.jsonPut(jsonObj, "bankId", bankId);
        }

        if (!TextUtils.isEmpty(cardBindType)) {
            LogicUtil.jsonPut(jsonObj, "cardBindType", cardBindType);
        }
        return jsonObj;
    }

    private void addIdentityInfo(JSONObject jsonObj, String key) {
        // Both values must be present; with only one of them, neither is sent.
        if (!TextUtils.isEmpty(certNo) && !TextUtils.isEmpty(trueName)) {
            LogicUtil.jsonPut(jsonObj, "certNo", SdkBase64.encode(AES.encode(certNo, key)));
            LogicUtil.jsonPut(jsonObj, "trueName", SdkBase64.encode(AES.encode(trueName, key)));
        }
    }

    /**
     * These are the scenes in which the caller passes identity data itself. The transparent
     * activity then skips the identity lookup, and getDataForFace encodes that data.
     */
    public boolean checkUnidentified() {
        return "authBind".equals(sceneType) || "SHOW_SAME_IDENTITY_BANK_CARDS".equals(sceneType)
                || "unverified_identityInParam".equals(sceneType)
                || "platform_identityInParam".equals(sceneType);
    }

    public boolean checkMusicRealName() {
        return "verified_inGateSign".equals(sceneType) || "faceVerify_inRealName".equals(sceneType);
    }

    public String getBizType() {
        return bizType;
    }

    /**
     * The checks run in order, so sceneType wins over bizType: sceneType
     * unverified_identityInParam with bizType pay returns noCardBind. Any other case returns null,
     * which trackData stores as is.
     */
    public String getTrackDataBizType() {
        if ("unverified_identityInParam".equals(sceneType)) {
            return "noCardBind";
        } else if ("verify_noAudit".equals(bizType)) {
            return "payPasswordFind";
        } else if ("pay".equals(bizType)) {
            return "pay";
        } else {
            return null;
        }
    }

    public boolean isInvokeByH5c() {
        return invokeByH5c;
    }
}
