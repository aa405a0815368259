/*
 * Posts small JSON payloads to the server as feedback entries tagged with a type label, through
 * the IO scheduler transformer. reportDeviceInfo sends OS version, model, brand and several device
 * identifiers, while reportOtpVerify sends only the current timestamp. submitDeviceInfo applies
 * the stored server time offset and user id when a database exists, and otherwise submits with a
 * null session. The server's result is ignored, and the observer disposes itself on error or
 * completion.
 */
package com.netease.mkey.util;

import android.os.Build;

import com.google.gson.JsonObject;
import com.netease.mkey.core.DataStructure.ResultBuilder;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.deviceid.MacAddressProvider;
import com.netease.mkey.deviceid.PhoneIdProvider;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.storage.UdidProvider;

import app.rx.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.Callable;

public class DeviceInfoReporter {
    /**
     * The device model is written twice, under os_model and device_name.
     */
    private static String buildDeviceInfoJson() {
        JsonObject jsonInfo = new JsonObject();
        jsonInfo.addProperty("os_version", android.os.Build.VERSION.RELEASE);
        jsonInfo.addProperty("os_model", android.os.Build.MODEL);
        jsonInfo.addProperty("os_brand", android.os.Build.BRAND);
        jsonInfo.addProperty("androidid", UdidProvider.getIdIfAllowed(AppBase.getContext()));
        jsonInfo.addProperty("mac", MacAddressProvider.getMacAddress());
        jsonInfo.addProperty("imei", PhoneIdProvider.getImei2());
        jsonInfo.addProperty("device_name", Build.MODEL);
        return jsonInfo.toString();
    }

    public static void submitDeviceInfo(final String feedbackType, final String feedbackContent) {
        Observable.fromCallable(new Callable<ResultBuilder<String>>() {
            @Override
            public ResultBuilder<String> call() throws Exception {
                ServerApi api = new ServerApi(AppBase.getContext());
                EkeyDb database = AppHolder.getApp().getDatabase();
                String session = null;
                // With no database, no offset is applied and session stays null.
                if (database != null) {
                    Long timeOffset = database.getServerTimeOffset();
                    if (timeOffset != null) {
                        api.setServerTimeOffset(timeOffset);
                    }
                    session = database.getUserId();
                }
                // Runs inside fromCallable, so an exception here reaches onError, where it is
                // printed.
                ResultBuilder<String> res = api.submitFeedback(session, feedbackType, feedbackContent);
                return res;
            }
        }).compose(RxSchedulers.<ResultBuilder<String>>getIoTransformer()).subscribe(new DisposableObserver<ResultBuilder<String>>() {
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                dispose();
            }

            @Override
            public void onNext(ResultBuilder<String> res) {

            }

            @Override
            public void onComplete() {
                dispose();
            }

        });
    }


    public static void reportDeviceInfo(){
        String infoJson = buildDeviceInfoJson();
        submitDeviceInfo("device_info", infoJson);
    }

    public static void reportOtpVerify() {
        JsonObject jsonInfo = new JsonObject();
        // Milliseconds since the epoch, from the device clock.
        jsonInfo.addProperty("timestamp", System.currentTimeMillis());

        String jsonString = jsonInfo.toString();
        submitDeviceInfo("otp_verify", jsonString);

    }


}
