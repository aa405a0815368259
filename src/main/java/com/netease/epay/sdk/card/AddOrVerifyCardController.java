/*
 * Runs the card-binding flows that the integer type selects, configured from a global JSON object.
 * Other code reaches the controller through ControllerRouter under the key "card". start overrides
 * shared BaseData values (faceRoutingBizType for type 3, and subBizType by type) and opens either
 * the add-card first page or the page from gotoForgetHome. deal runs when the flow ends: it
 * restores those values, closes pages and hands back a result, either by exiting the SDK or
 * through the callback. The static helpers read the registered controller to shape JSON for card
 * requests.
 */
package com.netease.epay.sdk.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.hybrid.OneKeyAddCardHandler;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrVerifyCardController extends BaseController {
    /**
     * These are the keys of the extras that reEnterToReSign puts on the AddCardActivity intent.
     */
    public static final String INITNT_KET_TYPE = "type";
    public static final String INTENT_KEY_RE_ENTER = "reEnter";
    private boolean isNeedActivity;
    private boolean isClickedOneClickAddCard;
    public int type;
    public String uuid;
    public String bankId;
    public String bankStyleId;//样式id
    public String setPwdFirstPageWarmString;
    public String finishPageBtnString;
    public String scene;
    private String dwspDecode;
    public Card reSignCard;
    private boolean needSetShortPwd;
    public boolean isSupportChangeWay;
    public boolean isFromVerify;
    private boolean isSmsVerified;
    public Card recommendReSignCard;
    public boolean isFaceSuccess;
    public String appBizType;
    public String livenessId;
    /**
     * Holds the faceRoutingBizType that start saves for type 3 so that deal can put it back.
     * Because the field is static, a second type-3 controller started before the first ends would
     * overwrite it.
     */
    private static String originFaceRoutingBizType;

    @Keep
    public AddOrVerifyCardController(JSONObject global, ControllerCallback callback) throws JSONException {
        super(global, callback);
        isNeedActivity = global.optBoolean("isNeedActivity");
        // getInt throws JSONException when "type" is missing or not numeric, so construction
        // fails; every other key is optional.
        type = global.getInt("type");
        uuid = global.optString("UUID");
        bankId = global.optString("bankId");
        bankStyleId = global.optString("bankStyleId");
        // opt returns the raw stored value, so reSignCard is set only when the object holds a Card
        // instance. A missing key gives null, while a non-Card value throws ClassCastException.
        reSignCard = (Card) global.opt("reSignCard");
        dwspDecode = global.optString("dwspDecode");
        needSetShortPwd = global.optBoolean("needSetShortPwd", true);
        finishPageBtnString = global.optString("qvhua_finishBtnString");
        isSmsVerified = global.optBoolean("isSmsVerified");

        // The mere presence of the key, whatever its value, marks the flow as coming from
        // verification. That stops deal from closing the pages above the first ICardConfigMade.
        if (global.has("isSupportChangeWay")) {
            isSupportChangeWay = global.optBoolean("isSupportChangeWay");
            isFromVerify = true;
        }
        // Any non-empty bankId forces type 12, whatever type was passed. start then opens the
        // add-card first page, and getJsonForCard sends bizType "quickPaySignLimit".
        if (!TextUtils.isEmpty(bankId)) {
            type = 12;
        }
        initAppBizType();
    }

    @Override
    @Keep
    public void start(Context context) {
        if (this.type == 3) {
            originFaceRoutingBizType = BaseData.faceRoutingBizType;
            // For type 3, face routing is switched to "SIGN_QUICK" until deal restores the saved
            // value.
            BaseData.faceRoutingBizType = "SIGN_QUICK";
        }
        // 引入Hybrid
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardHandler.class);
        recordSubBizType();
        // 添加卡流程全部走初始化页
        if (type == 3
                || type == 4
                || type == 8
                || type == 10
                || type == 9
                || type == 11
                || type == 12
                || type == 13) {
            JumpUtil.gotoAddCardFirstPage(context, type);
        } else {
            JumpUtil.gotoForgetHome(context, type, isSmsVerified);
        }
    }

    /**
     * 记录业务子场景
     */
    private void recordSubBizType() {
        // backupBizType keeps the previous subBizType so that deal can restore it. Types 6, 7, 8,
        // 11 and 12 leave subBizType unchanged in the chain below.
        backupBizType = BaseData.subBizType;
        if (type == 3) {
            BaseData.subBizType = "addCard";
        } else if (type == 9) {
            BaseData.subBizType = "depositAddCard";
        } else if (type == 10) {
            BaseData.subBizType = "withdrawAddCard";
        } else if (type == 4) {
            BaseData.subBizType = "upgradeIdentity";
        } else if (type == 5) {
            BaseData.subBizType = "identify";
        } else if (type == 13) {
            BaseData.subBizType = "musicRealName";
        }

        //额外根据是否是绑本人指定卡，判断子场景。
        if (bankId != null && !bankId.isEmpty()) {
            BaseData.subBizType = "addTargetCard";
        }
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        // Restored only for type 3, whose start saved the value.
        if (this.type == 3) {
            BaseData.faceRoutingBizType = originFaceRoutingBizType;
        }
        // Pages above the first ICardConfigMade activity are closed unless the ending activity is
        // one itself or the flow came from verification.
        if (shouldFinishOtherAct(baseEvent)) {
            //关闭首个ICardConfigMade页面之上的页面
            FrameworkActivityManager.getInstance().popAndFinishAboveFirstTargetClass(activity -> activity instanceof ICardConfigMade);
        }
        dwspDecode = null;

        CardActivityEvent event = null;
        if (baseEvent.obj instanceof CardActivityEvent) {
            event = (CardActivityEvent) baseEvent.obj;
        }
        //若没回调，作为单独模块使用
        if (callback == null) {
            exitSDK(baseEvent, event != null ? event.quickPayId : null);
        } else {
            // The ending activity is finished and left out of the result unless the caller asked
            // for it and the flow succeeded.
            if (!isNeedActivity || !baseEvent.isSuccess) {
                finishAllForgetPwdPages(baseEvent.activity);
                baseEvent.activity = null;
            }
            CardActivityEvent orignEvent = event;
            // When liveness ran but no card event came back, an empty CardActivityEvent is used.
            // The result then still carries verifyId and isFaceSuccess, with default values for
            // the card fields.
            if (event == null && !TextUtils.isEmpty(livenessId)) {
                orignEvent = new CardActivityEvent();
            }
            JSONObject result = new JSONObject();
            if (orignEvent != null) {
                try {
                    result.put("quickPayId", orignEvent.quickPayId);
                    result.put("isSetPsw", orignEvent.isSetPsw);
                    result.put("mobilePhone", orignEvent.mobilePhone);
                    result.put("isOneKeyAddCard", orignEvent.isOneKeyAddCard);
                    if (!TextUtils.isEmpty(livenessId)) {
                        result.put("verifyId", livenessId);
                        result.put("isFaceSuccess", isFaceSuccess);
                    }
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0410");
                }
            }
            // If there is neither an event nor a livenessId, the result is an empty JSON object.
            exitByCallBack(new ControllerResult(baseEvent.code, baseEvent.msg, result, baseEvent.activity));
        }

        //恢复业务子场景
        BaseData.subBizType = backupBizType;
    }

    private void initAppBizType() {
        try {
            // Empty dataEventInfo leaves appBizType null. Malformed JSON is reported under EP0413
            // and also leaves it null.
            if (!TextUtils.isEmpty(BaseData.dataEventInfo)) {
                JSONObject dataEventInfo = new JSONObject(BaseData.dataEventInfo);
                appBizType = dataEventInfo.optString("bizType");
            }
        } catch (Exception e) {
            ExceptionUtil.uploadSentry("EP0413", BaseData.dataEventInfo);
        }
    }

    public static void appendAppBizType(Map<String, String> params) {
        // params is changed only when a card controller is registered and has a non-empty
        // appBizType.
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null && !TextUtils.isEmpty(controller.appBizType)) {
            params.put("bizType", controller.appBizType);
        }
    }

    /**
     * Finishes only the one activity passed in, skipping it when it is null or already finishing.
     */
    public static void finishAllForgetPwdPages(Activity thisActivity) {
        if (thisActivity != null && !thisActivity.isFinishing()) {
            thisActivity.finish();
        }
    }

    public static JsonBuilder getJsonForCard() {
        JsonBuilder builder = new JsonBuilder();
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            builder.bus(controller.getBus());

            // Without a registered controller the builder is returned bare. Types 6 and 7 call
            // addBizType(true); 9 and 10 map to deposit and withdraw; 4 and 11 map to "upgrade";
            // 12 maps to "quickPaySignLimit". Any other type keeps addBizType() and is overridden
            // with "quickPaySign" only when CoreData.biz gives null or "order". For example, type
            // 3 during an order payment sends "quickPaySign".
            if (controller.type == 6 || controller.type == 7) {
                builder.addBizType(true);
            } else if (controller.type == 9) {
                builder.addBizType();
                builder.setBizType(BizType.BIZ_DEPOSIT.getEpayNetReqVal(false));
            } else if (controller.type == 10) {
                builder.addBizType();
                builder.setBizType(BizType.BIZ_WITHDRAW.getEpayNetReqVal(false));
            } else if (controller.type == 4 || controller.type == 11) {
                builder.addBizType();
                builder.setBizType("upgrade");
            } else if (controller.type == 12) {
                builder.addBizType();
                builder.setBizType("quickPaySignLimit");
            } else {
                builder.addBizType();
                String string = CoreData.biz.getEpayNetReqVal(false);
                if (string == null || TextUtils.equals(string, "order")) {
                    builder.setBizType("quickPaySign");
                }
            }
        }
        return builder;
    }

    public static String getLimitBankId(){
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller!=null){
            return controller.bankId;
        } else {
            return null;
        }
    }

    public static JSONObject getJsonObjForCard() {
        JSONObject jsonObject = getJsonForCard().build();

        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            // bankId is added on top of the getJsonForCard fields only when it is non-empty.
            if (!TextUtils.isEmpty(controller.bankId)) {
                LogicUtil.jsonPut(jsonObject, "bankId", controller.bankId);
            }
        }
        return jsonObject;
    }

    /**
     * 是否为非实名绑卡场景
     */
    public static boolean isNotIdentityScene() {
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            // Returns false when no card controller is registered or when scene differs from that
            // exact constant.
            return "NOT_IDENTITY_SDK_BIND_CARD".equals(controller.scene);
        }
        return false;
    }

    private boolean shouldFinishOtherAct(BaseEvent myEvent) {
        return !(myEvent.activity instanceof ICardConfigMade) && !isFromVerify;
    }

    public boolean isNeedSetShortPwd() {
        // A short password is needed only when the user has none and the global config did not set
        // needSetShortPwd to false.
        return !BaseData.hasShortPwd && needSetShortPwd;
    }

    public String getDwspDecode() {
        return dwspDecode;
    }

    public void setDwspDecode(String dwspDecode) {
        this.dwspDecode = dwspDecode;
    }

    public boolean isClickedOneClickAddCard() {
        return isClickedOneClickAddCard;
    }

    public void recordOneClickAddCardClick() {
        isClickedOneClickAddCard = true;
    }

    public void reEnterToReSign(Context context) {
        // Does nothing without a recommended card. Otherwise it starts AddCardActivity with type 8
        // and reEnter set to true.
        if (recommendReSignCard != null) {
            Intent intent = new Intent(context, AddCardActivity.class);
            intent.putExtra(INITNT_KET_TYPE, 8);
            intent.putExtra(INTENT_KEY_RE_ENTER, true);
            context.startActivity(intent);
        }
    }
}
