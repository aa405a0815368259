/*
 * Tears down the SDK session when a flow ends, successfully or not, and hands the result to the
 * callback the host registered for that business type. successCallback and failCallback build an
 * EpayEvent from the current CoreData.biz and pass it to clearAll. clearAll finishes activities
 * and resets CoreData.biz to ORIGINAL_BIZ, so a repeated call returns early. It then either
 * broadcasts a wallet refresh or runs the full cleanup: reporting, flushing data collection,
 * clearing controllers and hooks, and dispatching the event through sendEvent. Callbacks live in a
 * static map keyed by business type, and each one is removed as it is delivered.
 */
package com.netease.epay.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.outer.OuterHybrid;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.model.BizType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

public class ExitUtil {

    /**
     * Maps a business type string to the host callback for it; registerCallBack overwrites any
     * earlier callback for the same type, and sendEvent removes an entry when it delivers it.
     */
    private static final Map<String, EpayCallBack> callBackMap = new HashMap<>(8);

    public static void clearAll(EpayEvent event) {
        // Runs before the repeat guard, so activities are finished even when a second call then
        // returns early.
        FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptKeeps();
        //这里需要把biz置为ORIGINAL_BIZ，避免clearAll被重复调用
        if (CoreData.biz == EpayBiz.ORIGINAL_BIZ) {
            return;
        } else {
            CoreData.biz = EpayBiz.ORIGINAL_BIZ;
        }

        // In wallet mode, an exit whose code is not one of the global exit codes only asks the
        // wallet screen to refresh. The cleanup and the sendEvent call in the else branch are
        // skipped, so the host callback is not invoked on this path.
        if (!ErrorConstant.gobalExitErrorCodes.contains(event.code) && CoreData.isOnWalletMode) {
            try {
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(null);
                if (manager != null) {
                    Intent intent = new Intent("epaysdk.wallet.refresh");
                    manager.sendBroadcast(intent);
                }
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP1822");
            }
        } else {
            // The extra H5 data is attached to the event bundle, which is created if the caller
            // left it null, so the host receives the data along with the result.
            if (BaseData.extraH5Data != null) {
                if (event.bundle == null) {
                    event.bundle = new Bundle();
                }
                event.bundle.putString("key_epay_extraH5Data", BaseData.extraH5Data);
            }
            AbsWebTurbo h5cWebTurbo = BaseData.h5cWebTurbo;
            if (h5cWebTurbo != null) {
                h5cWebTurbo.destroy();
            }
            // Stashed host-app cookies are written back only when the event's biztype is 1, and
            // the map is cleared afterwards so they are restored only once.
            boolean isOKCookie = (event.biztype == 1);
            if (isOKCookie) {
                if (BaseData.hostAppCookieMap != null && !BaseData.hostAppCookieMap.isEmpty()) {
                    for (Map.Entry<String, String> entry : BaseData.hostAppCookieMap.entrySet()) {
                        if (entry.getValue() != null) {
                            CookieUtil.setCookie(null, null, entry.getKey(), entry.getValue());
                        }
                    }
                    BaseData.hostAppCookieMap.clear();
                }
            }

            // Reporting and the data flush run before controllers and hooks are cleared; sendEvent
            // then delivers the result, and the H5 cookies are cleared last.
            reportWhenExit(event);
            DataCollect.flush();
            ControllerRouter.clearAllControllers();
            LogicUtil.finishPay();
            OuterHybrid.getInstance().clearCallBacks();
            EpayHelper.observeRequestPermissions(false, null);
            LogUtil.clearMsgLogging();
            ApiProxyManager.get().unRegisterAll();
            sendEvent(event);
            CookieUtil.clearH5cCookie();
        }
    }


    public static void clearCallBacks() {
        callBackMap.clear();
    }


    /**
     * The event's biztype and apiScene are read from CoreData.biz here, before clearAll resets it
     * to ORIGINAL_BIZ.
     */
    public static void failCallback(String code, String desp) {
        EpayEvent event = new EpayEvent();
        event.biztype = CoreData.biz.type();
        event.apiScene = CoreData.biz.getApiScene();
        event.isSucc = false;
        event.code = code;
        event.desp = desp;
        clearAll(event);
    }

    /**
     * Same as the two-argument form, but obj also travels to the host callback inside the event.
     */
    public static void failCallback(String code, String desp, Object obj) {
        EpayEvent event = new EpayEvent();
        event.biztype = CoreData.biz.type();
        event.apiScene = CoreData.biz.getApiScene();
        event.isSucc = false;
        event.code = code;
        event.desp = desp;
        event.obj = obj;
        clearAll(event);
    }

    /**
     * A null callback is ignored, so it cannot wipe out one already registered for this business
     * type.
     */
    public static synchronized void registerCallBack(EpayBiz biz, EpayCallBack callBack) {
        if (callBack != null) {
            callBackMap.put(biz.getBizType(), callBack);
        }
    }


    /**
     * Uploads the failure code and message twice, once in the formatted message and once as
     * separate extra fields.
     */
    private static void reportWhenAbnormalExit(EpayEvent event) {
        if (event == null) {
            return;
        }

        String exceptionMessage = String.format("errorCode: %s, errorMsg: %s", event.code, event.desp);
        Map<String, String> extra = new HashMap<>();
        extra.put("errorCode", event.code);
        extra.put("errorMsg", event.desp);
        ExceptionUtil.uploadSentry("EP0101_P", exceptionMessage, extra);
    }

    /**
     * Picks the report by outcome. A success event gives a success record, failure code "FC0000"
     * gives a user-exit record, and any other failure, including a null code, gives an
     * abnormal-exit report. Exceptions are printed and swallowed so that reporting cannot stop the
     * rest of the cleanup.
     */
    private static void reportWhenExit(EpayEvent event) {
        try {
            if (event.isSucc) {
                reportWhenSuccessExit();
            } else {
                if (!TextUtils.equals(event.code, "FC0000")) {
                    reportWhenAbnormalExit(event);
                } else {
                    reportWhenUserExit(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Level-1 success record carrying the SDK version code, the host app id and the screen
     * orientation.
     */
    private static void reportWhenSuccessExit() {
        SWBuilder builder = new SWBuilder();
        builder.action("NEPSuccessExit_release");
        builder.extra("sdkVerCode", String.valueOf(12408));
        builder.extra("hostPkg", BaseData.appId);
        builder.extra("screenOrientation", String.valueOf(BaseData.screenOrientation));
        builder.setLevel(1);
        PacManHelper.eat(builder.build());
    }

    /**
     * Like the success record, but it also carries the event's code and description.
     */
    private static void reportWhenUserExit(EpayEvent event) {
        if (event == null) {
            return;
        }
        SWBuilder builder = new SWBuilder();
        builder.action("NEPUserExit_release");
        builder.errorCode(event.code);
        builder.errorDes(event.desp);
        builder.extra("sdkVerCode", String.valueOf(12408));
        builder.extra("hostPkg", BaseData.appId);
        builder.extra("screenOrientation", String.valueOf(BaseData.screenOrientation));
        builder.setLevel(1);
        PacManHelper.eat(builder.build());
    }


    /**
     * Looks up the callback by the event's business type. When none is found and the type is
     * BIZ_Epay, it falls back to the BIZ_ADD_CARD_PAY callback and drops that entry. The found
     * callback is removed from the map before result is called.
     */
    private static void sendEvent(EpayEvent event) {
        String bizType = event.getBizType();
        EpayCallBack callBack = callBackMap.get(bizType);
        if (callBack == null && BizType.BIZ_Epay.getBizType().equals(bizType)) {
            callBack = callBackMap.get(BizType.BIZ_ADD_CARD_PAY.getBizType());
            callBackMap.remove(BizType.BIZ_ADD_CARD_PAY.getBizType());
        }
        if (callBack != null) {
            callBackMap.remove(bizType);
            callBack.result(event);
        }
    }

    public static void successCallback() {
        successCallback(null);
    }

    /**
     * A success event carrying the quick-pay id, which may be null, to the host callback.
     */
    public static void successCallback(String quickPayId) {
        EpayEvent event = new EpayEvent();
        event.biztype = CoreData.biz.type();
        event.apiScene = CoreData.biz.getApiScene();
        event.isSucc = true;
        event.quickPayId = quickPayId;
        clearAll(event);
    }

    /**
     * Same as the one-argument form, but obj also reaches the host.
     */
    public static void successCallback(String quickPayId, Object obj) {
        EpayEvent event = new EpayEvent();
        event.biztype = CoreData.biz.type();
        event.apiScene = CoreData.biz.getApiScene();
        event.isSucc = true;
        event.quickPayId = quickPayId;
        event.obj = obj;
        clearAll(event);
    }
}
