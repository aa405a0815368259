/*
 * Entry point for fingerprint pay operations. The constructor reads the operation type and options
 * from params, and start dispatches on the type: OPEN, CLOSE and QUERY go to request classes,
 * while VERIFY, PAY_VERIFY, PAY_SET_FINGER and OPEN_DIRECT open FingerprintActivity. deal turns
 * the returned event into the SDK exit or a callback result. start saves BaseData.subBizType into
 * backupBizType before overriding it, and every path of deal restores it, so start must run before
 * deal.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.BizType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 指纹支付逻辑入口
 */
public class FingerController extends BaseController {

    /**
     * Operation codes read from the "type" param, matched in start and forwarded to
     * FingerprintActivity as its type extra.
     */
    public static final int OPEN = 1;
    public static final int CLOSE = 2;
    public static final int QUERY = 3;
    public static final int VERIFY = 4;//sdk内的指纹验证
    public static final int OPEN_DIRECT = 5;
    public static final int PAY_VERIFY = 6;
    public static final int PAY_SET_FINGER = 7;


    private int type;
    private boolean isCanSet = true;
    private String uuid;

    public String h5cScene;
    public String openScene;//指纹开通场景
    public String accountId;

    public boolean current = false;

    /**
     * Only the query, open, close and verify biz types map to a sub biz type; for any other biz
     * the previous value stays.
     */
    private void setSubBizType(){
        if (CoreData.biz == BizType.BIZ_QUERY_FINGERPRINT) {
            BaseData.subBizType = "queryBiologyPay";
        } else if (CoreData.biz == BizType.BIZ_OPEN_FINGERPRINT) {
            BaseData.subBizType = "openBiologyPay";
        } else if (CoreData.biz == BizType.BIZ_CLOSE_FINGERPRINT) {
            BaseData.subBizType = "closeBiologyPay";
        } else if (CoreData.biz == BizType.BIZ_VERIFY_FINGER) {
            BaseData.subBizType = "validateBiology";
        }
    }

    @Keep
    public FingerController(JSONObject params, ControllerCallback callback) throws JSONException {
        super(params, callback);

        // Missing keys fall back to defaults: type 0, which start matches to no operation,
        // isCanSet true, current false, and empty strings for the rest.
        type = params.optInt("type");
        isCanSet = params.optBoolean("isCanSet", true);
        uuid = params.optString("uuid");
        openScene = params.optString("openScene");
        h5cScene = params.optString("h5cScene");
        accountId = params.optString("accountId");
        current = params.optBoolean("current", false);
    }

    /**
     * Fingerprint counts as available when it is already opened, or when
     * LogicUtil.isShowOpenFinger returns zero or more for the given isCanSet.
     */
    public static boolean parseFingerStatus(Context context, boolean isOpened, boolean isCanSet) {
        if (isOpened) {
            return true;
        } else if (LogicUtil.isShowOpenFinger(isCanSet, context) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void deal(BaseEvent event) {
        // Any event that is not a FingerEvent closes its activity and exits through the base
        // class, still restoring the sub biz type.
        if (!(event instanceof FingerEvent)) {
            LogicUtil.finishActivity(event.activity);
            exit(event);
            BaseData.subBizType = backupBizType;
            return;
        }

        FingerEvent fingerEvent = (FingerEvent) event;

        // Without a callback the result leaves the SDK directly. A query result goes out as an
        // EpayEvent with biztype 908 carrying the three status flags; every other type goes
        // through exitSDK.
        if (callback == null) {
            if (type == FingerController.QUERY) {
                EpayEvent epayEvent = new EpayEvent();
                epayEvent.biztype = 908;
                epayEvent.isSucc = fingerEvent.isSuccess;
                epayEvent.code = fingerEvent.code;
                epayEvent.desp = fingerEvent.msg;
                epayEvent.isCanShow = fingerEvent.isCanShow;
                epayEvent.isOpened = fingerEvent.isOpened;
                epayEvent.isCanSet = fingerEvent.isCanSet;
                ExitUtil.clearAll(epayEvent);//查询结果单独处理
            } else {
                exitSDK(fingerEvent);
            }
        } else {
            // With a callback, the code and message are passed on with a JSON body. It holds the
            // status flags for QUERY, the pay token and lock state for PAY_VERIFY and
            // PAY_SET_FINGER, and is empty for all other types.
            JSONObject result = new JSONObject();
            if (type == QUERY) {
                try {
                    result.put("isCanShow", fingerEvent.isCanShow);
                    result.put("isOpened", fingerEvent.isOpened);
                    result.put("isCanSet", fingerEvent.isCanSet);
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0021");
                }
            } else if (type == PAY_VERIFY || type == PAY_SET_FINGER) {
                LogicUtil.jsonPut(result, "fingerprintPayToken", fingerEvent.fingerprintPayToken);
                LogicUtil.jsonPut(result, "isLocked", fingerEvent.isLocked);
            }
            ControllerResult controllerResult = new ControllerResult(fingerEvent.code, fingerEvent.msg, result, null);
            exitByCallBack(controllerResult);
        }
        BaseData.subBizType = backupBizType;
    }


    @Keep
    @Override
    public void start(Context context) {
        int sdkAPI = Build.VERSION.SDK_INT;
        // Saved here and restored at the end of deal.
        backupBizType = BaseData.subBizType;
        setSubBizType();
        if (type == FingerController.OPEN) {
            new OpenFingerprintRequest().execute(context, isCanSet);
        } else if (type == FingerController.CLOSE) {
            // Passing true makes the request report its outcome back to this controller through
            // deal.
            new CloseFingerprintRequest(true).execute(context, current);
        } else if (type == FingerController.QUERY) {
            new QueryFingerprintStatusRequest(context).queryStatus();
        } else if (type == FingerController.VERIFY) {
            // flag stays -1 below API 23 or without a stored token; otherwise it takes the
            // isShowOpenFinger result. FingerprintActivity reads it, and for VERIFY any value of 0
            // or less leads to the short password path.
            int flag = -1;// -1代表sdk版本低于23或本地无token
            if (sdkAPI >= 23) {
                FingerPrintHelper fintPrintHelper = new FingerPrintHelper(context.getApplicationContext());
                if (fintPrintHelper.containsToken()) {//本地存在token
                    flag = LogicUtil.isShowOpenFinger(true, context);
                }
            }
            FingerprintActivity.gotoFingerprintActivity(context, flag, type, uuid);
        } else if (type == FingerController.PAY_VERIFY || type == FingerController.PAY_SET_FINGER) {
            int flag = -1;// -1代表sdk版本低于23或本地无token
            if (sdkAPI >= 23) {
                FingerPrintHelper fintPrintHelper = new FingerPrintHelper(context.getApplicationContext());
                if (fintPrintHelper.containsToken()) {//本地存在token
                    flag = LogicUtil.isShowOpenFinger(true, context);
                }
            }
            FingerprintActivity.gotoFingerprintActivity(context, flag, type, uuid);
        } else if (type == FingerController.OPEN_DIRECT) {
            //直接进入指纹采集
            FingerprintActivity.gotoFingerprintActivity(context, 0, type, uuid);
        } else {
            // An unknown type is only reported as EP0020, and no event reaches deal.
            ExceptionUtil.uploadSentry("EP0020");
        }
    }
}
