/*
 * Routes string keys to controller classes named in an injected manifest, creating each controller
 * by reflection with its JSON params and callback. It keeps live controllers both in a per-key map
 * and in a start-ordered list whose last element is the top. Before the manifest lookup, route may
 * hand the request to an h5c flow or to faceH5; otherwise it caches and starts the new controller.
 * removeController and clearAllControllers unwind that shared state, and controller class names
 * are recorded as steps for data points. initCtrlManifest must run before route, or every key that
 * is not intercepted fails with FC0008.
 */
package com.netease.epay.sdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.ui.IPageWithoutUI;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.datac.DataPointCaches;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;
import com.netease.epay.sdk.h5c.ControllerUrlMappingFactory;
import com.netease.epay.sdk.h5c.WebTurboConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ControllerRouter {
    /**
     * Latest controller per key; an older controller under the same key is linked through
     * preSameTypeCtrl so that removal can restore it.
     */
    private static HashMap<String, BaseController> controllers = new HashMap<>(16, 0.75f);
    /**
     * Every cached controller in start order; the last element is the top used by getTopCtrl and
     * getTopBus.
     */
    private static ArrayList<BaseController> controllerList = new ArrayList<>();
    /**
     * Simple class names of each cached controller, including DeviceRegister ones; copy-on-write
     * so getControllerSteps can join it without holding the route lock.
     */
    private static List<String> controllerSteps = new CopyOnWriteArrayList<>();

    /**
     * Null until initCtrlManifest runs; while it is null or empty, isDataLost returns true.
     */
    private static Map<String, String> ctrl_manifest; //key到controller全类名的映射，用于route
    /**
     * Name last recorded by appendStep(null), so a removal that leaves the same top controller as
     * before is not recorded twice.
     */
    private static String lastStep;

    /**
     * Keys that may be rerouted to the h5c controller when their URL mapping yields a non-empty
     * URL.
     */
    private static final List<String> H5C_INTERCEPT_CONTROLLERS = new ArrayList<String>() {{
        add("card");
        add("dw");
        add("pay");
        add("setPasswdFreePayLimit");
        add("setPasswdFreePaySequence");
        add("passwdFreePayUpgrade");
        add("risk");
        add("universalPay");
        add("resetPwd");
        add("verifySms");
        add("verifyPwd");
        add("finger");
        add("verifySms");
        add("modifyPwd");
    }};

    /**
     * With a controller, its name goes into controllerSteps and, unless it contains
     * DeviceRegister, into the data-point builder. With null, which is the case after a removal,
     * the current top's name is appended to the builder only if it differs from lastStep. For
     * example, removing B from [A, B] records A.
     */
    private static void appendStep(BaseController controller) {
        String step = null;
        if (controller != null) {
            step = controller.getClass().getSimpleName();
            controllerSteps.add(step);
        }

        //DeviceRegister不上报
        if (step != null && step.contains("DeviceRegister")) {
            return;
        }

        // If the cache holds no builder, a fresh local one is used, and appends to it are not kept
        // anywhere.
        StringBuilder stepSb = DataPointCaches.getControllerSteps();
        if (stepSb == null) {
            stepSb = new StringBuilder();
        }
        if (controller != null) {
            stepSb.append(step).append(",");
        } else if (controllerList != null && controllerList.size() > 0) {
            //未传controller时，补记当前栈顶的controller
            Object obj = controllerList.get(controllerList.size() - 1);
            if (obj != null) {
                String currentStep = obj.getClass().getSimpleName();
                if (!TextUtils.equals(lastStep, currentStep)) {
                    stepSb.append(currentStep).append(",");
                    lastStep = currentStep;
                }
            }
        }
    }


    /**
     * Appends straight to the data-point builder, without the DeviceRegister filter or the
     * lastStep check.
     */
    public static void appendQvhuaStep(String step) {
        StringBuilder stepSb = DataPointCaches.getControllerSteps();
        stepSb.append(step + ",");
    }

    /**
     * Links the controller to any earlier one under the same key before replacing it, then pushes
     * it onto the list and records its step; route calls this before start, so the controller is
     * already the top while it starts.
     */
    public static void cacheCtrl(String key, BaseController controller) {
        controller.preSameTypeCtrl = controllers.get(key);
        controllers.put(key, controller);
        controllerList.add(controller);
        appendStep(controller);
    }

    //是否支持插件模式
    public static boolean supportPluginMode() {
        // Each support probe reports true only when the named class can be loaded, so whether the
        // optional module is packaged decides the answer.
        try {
            Class.forName("com.netease.epay.sdk.main.PluginSupport");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //是否支持切换账号
    public static boolean supportSwitchAccount() {
        try {
            Class.forName("com.netease.epaysdk.sac.urs.UrsHandler");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //是否支持银行卡OCR
    public static boolean isSupportBankOcr() {
        // The CPU is checked first; catching Throwable means linkage errors while loading the
        // class also give false.
        if (LogicUtil.isUnsupportedCpu()) {
            return false;
        }
        try {
            Class.forName("com.tencent.ocr.sdk.common.OcrSDKKit");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    //是否支持人脸sdk
    public static boolean isSupportFaceSdk() {
        // Checks run in order: a matched face degrade rule, an unsupported CPU, the emulator flag,
        // and finally whether FaceController loads; any earlier hit returns false.
        if (BaseData.sCfgData != null) {
            if (DemoteCfgData.processRuleResult(null, BaseData.sCfgData.faceDegrade)) {
                return false;
            }
        }

        if (LogicUtil.isUnsupportedCpu()) {
            return false;
        }
        if (isEmulator()) {
            return false;
        }
        try {
            Class.forName("com.netease.epay.sdk.face.controller.FaceController");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isSupportCphone(Context ctx) {
        try {
            Class.forName("com.netease.epay.sdk.cphone.CPhoneController");
            // A stored state of 1, which is also the default when nothing is stored, enables the
            // feature; any other value or a failed class load returns false.
            int isSupportCphoneEstate = SharedPreferencesUtil.readInt(ctx, "epaysdk_local_cphone_enable_state", 1);
            if (1 == isSupportCphoneEstate) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private static boolean isEmulator() {
        if (BaseData.emulatorInfo != null) {
            // Only a hasFace value of "Y" counts; a null emulatorInfo or any other value is
            // treated as a real device.
            if ("Y".equals(BaseData.emulatorInfo.hasFace)) {
                return true;
            }
        }
        return false;
    }

    //进入注册流程时初始化H5C WebTurbo
    private static void checkIfInitH5cWebTurbo(String key, Context context) {
        if (!"register".equals(key)) {
            return;
        }

        // Only the register key triggers creating the shared WebTurbo.
        newH5cWebTurbo(context, BaseData.h5cWebTurboConfig);
    }

    public static void newH5cWebTurbo(Context context, WebTurboConfig config) {
        // Created once and shared through BaseData; later calls do nothing while an instance
        // exists.
        if (BaseData.h5cWebTurbo != null) {
            return;
        }

        try {
            // Loaded by reflection so the module stays optional; if loading or construction
            // throws, the field stays null and only a log line is written.
            BaseData.h5cWebTurbo = (AbsWebTurbo) Class.forName("com.netease.epay.sdk.h5c.turbo.H5CWebTurbo").getDeclaredConstructor().newInstance();
            BaseData.h5cWebTurbo.init(context, config);
        } catch (Exception e) {
            LogUtil.i("H5CWebTurbo not found, ignore it.");
        }
    }

    /**
     * Returns true only after rerouting: the key must be listed, a mapping must exist, and it must
     * give a non-empty URL for these params. The original key, URL and mapping are written into
     * params before conversion, and the converted params are routed as h5c with the same callback.
     * Any throwable is reported and treated as not intercepted.
     */
    private static boolean shouldInterceptByH5c(String key, Context context, JSONObject params, ControllerCallback callback) {
        try {
            if (!H5C_INTERCEPT_CONTROLLERS.contains(key)) {
                return false;
            }
            ControllerUrlMapping controllerUrlMapping = getControllerUrlMapping(key);
            if (controllerUrlMapping == null) {
                return false;
            }
            controllerUrlMapping.attachContext(context);
            String h5cUrl = controllerUrlMapping.getH5cUrl(params);
            if (TextUtils.isEmpty(h5cUrl)) {
                return false;
            }
            LogicUtil.jsonPut(params, "originController", key);
            LogicUtil.jsonPut(params, "h5cUrl", h5cUrl);
            LogicUtil.jsonPut(params, "controller_url_mapper", controllerUrlMapping);

            // Re-enters the synchronized route on the same thread, which Java's reentrant monitor
            // allows.
            ControllerRouter.route("h5c", context, controllerUrlMapping.convert(params), callback);
            return true;
        } catch (Throwable throwable) {
            ExceptionUtil.handleException(throwable, "EP01G3");
            return false;
        }
    }

    /**
     * Synchronized on the class, so it never interleaves with the other synchronized members.
     * WebTurbo init and h5c interception run before the manifest lookup, so intercepted keys need
     * no manifest entry. The bus is put into params before the face check, so a faceH5 reroute
     * keeps that same bus.
     */
    public static synchronized void route(String key, Context context, JSONObject params, ControllerCallback callback) {
        // 免密支付入口页（非升级流程）设置通用背景
        if (context instanceof IPageWithoutUI && TextUtils.equals("passwdFreePay", ((IPageWithoutUI) context).getControllerAction())) {
            if (!"passwdFreePayUpgrade".equals(key) && context instanceof CommonEntranceActivity) {
                ((CommonEntranceActivity) context).setCommonBg();
            }
        }
        checkIfInitH5cWebTurbo(key, context);

        // Replacing null gives the later jsonPut calls and the controller constructor a real
        // object.
        if (params == null) {
            params = new JSONObject();
        }

        if (shouldInterceptByH5c(key, context, params, callback)) {
            return;
        }

        String controllerClass = null;
        if (ctrl_manifest != null) {
            controllerClass = ctrl_manifest.get(key);
        }
        // An unknown key, or a manifest that has not been set, ends the route through dealError.
        if (TextUtils.isEmpty(controllerClass)) {
            dealError("FC0008", "\u627e\u4e0d\u5230key\u5bf9\u5e94\u7684controller", callback);
            return;
        }

        if (callback != null) {
            callback.setKey(key);
        }
        // An existing customDataBus is kept; otherwise the top controller's bus, or BaseData's
        // when no controller is live, is passed on.
        if (!params.has("customDataBus")) {
            LogicUtil.jsonPut(params, "customDataBus", getTopBus());
        }

        if (shouldIntercept(key, context, params, callback)) {
            return;
        }

        try {
            // The controller class needs a public constructor taking (JSONObject,
            // ControllerCallback).
            BaseController controller = (BaseController) Class.forName(controllerClass).getConstructor(JSONObject.class, ControllerCallback.class).newInstance(params, callback);
            cacheCtrl(key, controller);
            SpeedManager.getInstance().onBizStart(key);
            LogUtil.i("start Controller：" + controllerClass);
            controller.start(context);
        } catch (ClassNotFoundException e) {
            LogUtil.d(e, "EP01E3_P");
            dealError("FC0008", "\u64cd\u4f5c\u5931\u8d25\uff0c\u6682\u4e0d\u652f\u6301\uff1a" + key, callback);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP01E4_P");
            dealError("FC0008", "\u64cd\u4f5c\u5931\u8d25:ControllerRouter:route", callback);
        }
    }

    private static boolean shouldIntercept(String key, Context context, JSONObject params, ControllerCallback callback) {
        // Only face is redirected: without face SDK support, the same params and callback go to
        // faceH5 and the original route stops.
        if ("face".equals(key)) {
            if (!isSupportFaceSdk()) {
                route("faceH5", context, params, callback);
                return true;
            }
        }
        return false;
    }


    public static ControllerUrlMapping getControllerUrlMapping(String originController) {
        return ControllerUrlMappingFactory.create(originController);
    }

    /**
     * Without a callback the error exits through BaseData.callExit; otherwise it is delivered to
     * that callback as a ControllerResult.
     */
    public static void dealError(String code, String desc, ControllerCallback callback) {
        if (callback == null) {
            BaseData.callExit(code, desc);
        } else {
            ControllerResult result = new ControllerResult(code, desc);
            callback.sendResult(result);
        }
    }


    /**
     * Falls back to BaseData's bus when no controller is live.
     */
    public synchronized static CustomerDataBus getTopBus() {
        BaseController controller = getTopCtrl();
        if (controller != null) {
            return controller.getBus();
        } else {
            return BaseData.getBus();
        }
    }

    /**
     * Names come in start order, each followed by ", ", as in "A, B, "; an empty list yields an
     * empty string.
     */
    public synchronized static String getCtrlChain() {
        StringBuilder sb = new StringBuilder();
        if (controllerList != null) {
            for (BaseController ctrl : controllerList) {
                sb.append(ctrl.getClass().getSimpleName()).append(", ");
            }

        }
        return sb.toString();
    }

    public synchronized static BaseController getTopCtrl() {
        if (controllerList != null && controllerList.size() > 0) {
            return controllerList.get(controllerList.size() - 1);
        }

        return null;
    }

    /**
     * Unlike getTopBus, this reads the bus field directly and returns null when no controller is
     * live.
     */
    public static CustomerDataBus getTheBus() {
        BaseController topCtrl = getTopCtrl();
        if (topCtrl != null) {
            return topCtrl.bus;
        }
        return null;
    }

    /**
     * Not synchronized; the copy-on-write list lets it join while routes add steps.
     */
    public static String getControllerSteps() {
        return TextUtils.join(",", controllerSteps);
    }

    /**
     * Calls destroy on each controller held in the map, then resets the map, the list, both step
     * records and lastStep, so the next route starts from an empty stack.
     */
    public synchronized static void clearAllControllers() {
        Collection<BaseController> values = controllers.values();
        if (values != null) {
            for (BaseController ctrl : values) {
                ctrl.destroy();
            }
        }

        controllers.clear();
        controllerList.clear();
        DataPointCaches.clearCtrlSteps();
        lastStep = null;

        controllerSteps.clear();
    }

    /**
     * Removes the latest controller under the key, restoring any earlier one for that key,
     * destroys it, and takes it out of the list wherever it sits, not only at the top;
     * appendStep(null) then records the new top. An unknown key still records a step.
     */
    public synchronized static void removeController(String key) {
        if (controllers != null && key != null) {
            BaseController controller = removeCtrl(key);

            if (controller != null) {
                controller.destroy();
            }

            int index = controllerList.indexOf(controller);
            if (index >= 0) {
                controllerList.remove(index);
            }

            appendStep(null);
        }
    }

    /**
     * Pops one level of the per-key chain: with A and then B cached under a key, this returns B
     * and puts A back in the map.
     */
    private static BaseController removeCtrl(String key) {
        BaseController ctrl = controllers.remove(key);
        if (ctrl != null) {
            BaseController preSameTypeCtrl = ctrl.preSameTypeCtrl;
            if (preSameTypeCtrl != null) {
                controllers.put(key, preSameTypeCtrl);
            }
        }

        return ctrl;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller,
     * not here.
     */
    public synchronized static <T> T getController(String key) {
        if (controllers == null) {
            return null;
        }
        BaseController controller = controllers.get(key);
        return (T) controller;
    }

    /**
     * Like getTopBus but for the controller under one key, falling back to BaseData's bus when
     * that key has none.
     */
    public static CustomerDataBus getBusByCtrlKey(String ctrlKey) {
        BaseController ctrl = getController(ctrlKey);
        if (ctrl == null) {
            return BaseData.getBus();
        } else {
            return ctrl.getBus();
        }
    }

    /**
     * True before initCtrlManifest or after a null or empty map is set; route then fails every key
     * that is not intercepted.
     */
    public static boolean isDataLost() {
        return ctrl_manifest == null || ctrl_manifest.isEmpty();

    }

    /**
     * Stores the caller's map reference, so route sees later changes made to that map.
     */
    public static void initCtrlManifest(Map<String, String> manifest) {
        ctrl_manifest = manifest;
    }

    /**
     * A route's callback that takes the routed controller's result once it completes.
     */
    public abstract static class CallBack extends ControllerCallback {
        public abstract void onComplete(ControllerResult result);

        /**
         * Forwards each result unchanged to onComplete, so subclasses implement only onComplete.
         */
        @Override
        public void dealResult(ControllerResult result) {
            onComplete(result);
        }
    }
}
