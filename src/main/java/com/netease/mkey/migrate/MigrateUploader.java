/*
 * Gathers stored key, device and account data into a MigrateData and sends it to the server in an
 * order query, reporting the outcome through UploadCallback. upload first runs a MigrateManager
 * over the app database and calls doUpload only from its onFinished. doUpload chains
 * loadMigrateData into ServerApi.queryOrder with the caller's orderId and routes the server
 * result, or any failure, to one callback method.
 */
package com.netease.mkey.migrate;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;

import i.a.q.a;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MigrateUploader {
    /**
     * onLocalError receives local read failures, onRemoteError the one server result code singled
     * out in doUpload, and onError API exceptions, other server codes and unknown failures.
     */
    public interface UploadCallback {
        void onUploadSuccess(String result);

        void onLocalError(String message);

        void onRemoteError(String message);

        void onError(String message);
    }

    /**
     * Throws with no throws clause, so MigrateException is unchecked; loadMigrateData's own catch
     * then replaces it.
     */
    private static String requireData(String data) {
        if (data == null) {
            throw new MigrateException("数据读取异常，请稍后再试");
        }
        return data;
    }

    private static MigrateData loadMigrateData() throws MigrateException {
        MigrateData migrateData = new MigrateData();
        try {
            EkeyDb ekeyDatabase = AppHolder.getApp().getDatabase();
            String androidId = ekeyDatabase.getAndroidId();
            // Only androidId, deviceId and ekeySeed are required; the other fields are copied as
            // the database returns them, null included.
            requireData(androidId);
            migrateData.setAndroidId(androidId);
            String deviceId = ekeyDatabase.getDeviceId();
            requireData(deviceId);
            migrateData.setDeviceId(deviceId);
            String ekeySeed = ekeyDatabase.getEkeySeed();
            requireData(ekeySeed);
            migrateData.setEkeySeed(ekeySeed);
            migrateData.setSerialNumber(ekeyDatabase.getSerialNumber());
            migrateData.setTimeOffset(ekeyDatabase.getTimeOffset());
            migrateData.setKeyVersion(ekeyDatabase.getKeyVersion());
            migrateData.setServerConfig(ekeyDatabase.getServerConfig());
            migrateData.setLockPassword(ekeyDatabase.getLockPassword());
            migrateData.setUserSettings(ekeyDatabase.getUserSettings());
            migrateData.setGameList(ekeyDatabase.getGameList());
            migrateData.setAccountOrder(ekeyDatabase.getAccountOrder());
            migrateData.setLockState(ekeyDatabase.getLockState());
            migrateData.setActivateTime(ekeyDatabase.getActivateTime());
            migrateData.setMessageSettings(ekeyDatabase.getMessageSettings());
            migrateData.setAlarmSettings(ekeyDatabase.getAlarmSettings());
            migrateData.setPushSettings(ekeyDatabase.getPushSettings());

            // The three per-account collections are always set, even when DeviceInfo.userInfo is
            // null, in which case they stay empty.
            List<String> archivedUrsList = new ArrayList<>();
            Map<String, String> ursRemarkMap = new HashMap<>();
            Map<String, String> ursTokenMap = new HashMap<>();
            DataStructure.UserInfo userInfo = DeviceInfo.userInfo;
            if (userInfo != null) {
                for (DataStructure.EncodedEntry user : userInfo.entries) {
                    if (ekeyDatabase.isUrsArchived(user.key)) {
                        archivedUrsList.add(user.key);
                    }
                    DataStructure.UrsRemark remark = ekeyDatabase.getUrsRemark(user.key);
                    // An account enters each collection independently: for example one with an
                    // empty remark title and token "t1" appears only in ursTokenMap. A repeated
                    // entry key would be added twice to archivedUrsList but would just overwrite
                    // its map values.
                    if (remark != null && !TextUtils.isEmpty(remark.remarkTitle)) {
                        ursRemarkMap.put(user.key, remark.remarkTitle);
                    }
                    String urstoken = ekeyDatabase.getUrsToken(user.key);
                    if (!TextUtils.isEmpty(urstoken)) {
                        ursTokenMap.put(user.key, urstoken);
                    }
                }
            }
            migrateData.setArchivedUrsList(archivedUrsList);
            migrateData.setUrsRemarkMap(ursRemarkMap);
            migrateData.setUrsTokenMap(ursTokenMap);
            migrateData.setDisplaySettings(ekeyDatabase.getDisplaySettings());

            return migrateData;
        } catch (Exception e) {
            // Every failure, requireData's included, is logged under the tag UploadHelper and
            // replaced by a new MigrateException with the fixed message, so callers cannot tell
            // which read failed.
            Log.e("UploadHelper", e.getMessage());
            throw new MigrateException("数据读取异常，请稍后再试");
        }
    }

    public static void upload(Activity activity, UploadCallback callback, String orderId) {
        // Without a callback nothing runs, neither the migration nor the upload.
        if (callback == null) return;
        MigrateManager manager = new MigrateManager(AppHolder.getApp().getDatabase());
        // Set before start so the upload is chained to the manager's onFinished.
        manager.setCallback(new MigrateManager.SimpleMigrateCallback() {
            @Override
            public void onFinished() {
                doUpload(activity, callback, orderId);
            }
        });
        manager.start(activity);
    }

    private static void doUpload(Activity activity, UploadCallback callback, String orderId) {
        Observable.create(new ObservableOnSubscribe<MigrateData>() {
            @Override
            public void subscribe(ObservableEmitter<MigrateData> migrateDataEmitter) throws Exception {
                migrateDataEmitter.onNext(loadMigrateData());
                migrateDataEmitter.b();
            }
        })
                .x(new Function<MigrateData, ObservableSource<DataStructure.ResultBuilder<String>>>() {
                    @Override
                    public ObservableSource<DataStructure.ResultBuilder<String>> apply(MigrateData migrateData) throws Exception {
                        // A new ServerApi is built from the stored server config; the androidId is
                        // read from the database again, not from migrateData, and queryOrder runs
                        // synchronously inside this function before Observable.just wraps its
                        // result.
                        ServerApi api = new ServerApi(activity, AppHolder.getApp().getDatabase().getServerConfig());
                        return Observable.just(api.queryOrder(AppHolder.getApp().getDatabase().getAndroidId(), migrateData.toUploadData(), orderId));
                    }
                })
                .U(Schedulers.c())
                .L(AndroidSchedulers.mainThread())
                .N(new a<DataStructure.ResultBuilder<String>>() {
                    @Override
                    public void a(Throwable e) {
                        // Local read failures go to onLocalError, ServerApi.ApiException to
                        // onError with its message, and anything else to onError with a fixed
                        // text; onRemoteError is never used for a thrown exception.
                        if (e instanceof MigrateException) {
                            MigrateException exception = (MigrateException) e;
                            callback.onLocalError(exception.getMessage());
                        } else if (e instanceof ServerApi.ApiException) {
                            ServerApi.ApiException exception = (ServerApi.ApiException) e;
                            callback.onError(exception.getMessage());
                        } else {
                            callback.onError("未知错误");
                        }
                        c();
                    }

                    @Override
                    public void b() {
                        c();
                    }

                    @Override
                    public void e(DataStructure.ResultBuilder<String> res) {
                        // A result carrying a value is a success; otherwise the code decides
                        // between onRemoteError and onError, both given the server's message.
                        if (res.hasValue) {
                            callback.onUploadSuccess(res.value);
                        } else if (res.code == 65537L) {
                            // this result code is reported through onRemoteError
                            callback.onRemoteError(res.message);
                        } else {
                            callback.onError(res.message);
                        }
                    }
                });
    }
}
