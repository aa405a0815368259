/*
 * Builds and runs the device registration request. The constructor fixes the context, bus,
 * callback and isMustCookie. needLoading, innerRegister and innerToken set optional fields and
 * take effect only if called before execute. On success, apply copies the reply into the bus and
 * BaseData before registerSucc runs. On failure, registerFail gets the response and the failure is
 * reported as handled here.
 */
package com.netease.epay.sdk.register;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.H5cRouteUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.model.RegisterData;

import org.json.JSONObject;

/**
 * Registers the device with the SDK's server for this business ("device_regist.htm"): the reply opens
 * the session (session id, account, cookie, encode factor) on the data bus.
 */
public class RegisterDeviceRequest {
    private final Context context;
    private final CustomerDataBus bus;
    private final RegisterResponseCallback callback;
    private final boolean isMustCookie;
    /**
     * Loading is shown by default; needLoading(false) turns it off.
     */
    private boolean needLoading = true;
    private boolean isReRegister;
    private String salt;
    private String epayToken;

    public interface RegisterResponseCallback {
        void registerFail(NewBaseResponse response);

        void registerSucc();
    }

    public RegisterDeviceRequest(Context context, CustomerDataBus bus, RegisterResponseCallback callback) {
        this(context, bus, callback, false);
    }

    public RegisterDeviceRequest(Context context, CustomerDataBus bus, RegisterResponseCallback callback, boolean isMustCookie) {
        this.context = context;
        this.bus = bus;
        this.callback = callback;
        this.isMustCookie = isMustCookie;
    }

    /**
     * Returns this, so it can be chained before execute.
     */
    public RegisterDeviceRequest needLoading(boolean needLoading) {
        this.needLoading = needLoading;
        return this;
    }

    /**
     * The salt is sent as reRegisterSalt only when isReRegister is true; otherwise it is kept but
     * not sent.
     */
    public void innerRegister(boolean isReRegister, String salt) {
        this.isReRegister = isReRegister;
        this.salt = salt;
    }

    public void innerToken(String epayToken) {
        this.epayToken = epayToken;
    }

    public void execute() {
        JSONObject params = new JsonBuilder().bus(bus).addNoSession().build();
        LogicUtil.jsonPut(params, "isMustCookie", isMustCookie);
        if (isReRegister) {
            LogicUtil.jsonPut(params, "reRegisterSalt", salt);
        }
        // A null or empty token is left out of the request.
        if (!TextUtils.isEmpty(epayToken)) {
            LogicUtil.jsonPut(params, "epayToken", epayToken);
        }
        // A context that is not a FragmentActivity gives the request a null host.
        FragmentActivity host = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("device_regist.htm", params, false, host, new NetCallback<RegisterData>() {
            @Override
            public void success(FragmentActivity activity, RegisterData data) {
                apply(data);
                if (callback != null) {
                    callback.registerSucc();
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                if (callback != null) {
                    callback.registerFail(response);
                }
                // Always true, after calling registerFail if there is a callback.
                return true;
            }
        }, needLoading);
    }

    /**
     * The registration opens the session on the bus and tells the SDK the device's facts.
     */
    private void apply(RegisterData data) {
        // A null reply or bus leaves everything unchanged, yet success still calls registerSucc.
        if (data == null || bus == null) {
            return;
        }
        bus.sessionId = data.sessionId;
        bus.ssid = data.ssid;
        bus.accountId = data.accountId;
        bus.coreAccountId = data.coreAccountId;
        bus.displayAccountId = data.showAccountName;
        bus.crosId = data.crosId;
        bus.epayCookie = data.epayCookie;
        bus.epayCookieExpTimeStamp = data.epayCookieTimeout;
        bus.useLiteParam = data.useLiteParam;
        // The order id is replaced only when the reply names one; an empty payOrderId keeps the
        // bus's current order.
        if (!TextUtils.isEmpty(data.payOrderId)) {
            bus.orderId = data.payOrderId;
        }
        // The six encode-factor bounds are copied together, and only when the reply has a factor;
        // otherwise the bus keeps its previous ones.
        if (data.shortPwdEncodeFactor != null) {
            bus.wordStart = data.shortPwdEncodeFactor.wordStart;
            bus.wordEnd = data.shortPwdEncodeFactor.wordEnd;
            bus.mStart = data.shortPwdEncodeFactor.mStart;
            bus.mEnd = data.shortPwdEncodeFactor.mEnd;
            bus.nStart = data.shortPwdEncodeFactor.nStart;
            bus.nEnd = data.shortPwdEncodeFactor.nEnd;
        }
        // These go to the static BaseData fields, shared across buses, while the fields above
        // belong to this bus only.
        BaseData.crosId = data.crosId;
        BaseData.emulatorInfo = data.emulatorInfo;
        BaseData.certificateProvider = data.certificateProvider;
        BaseData.screenMode = data.screenMode;
        // The routes from the reply are handed to H5cRouteUtil as they are, null included.
        H5cRouteUtil.setRoutes(data.h5cRoutes);
    }
}
