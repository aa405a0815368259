/*
 * Moves account data between this app and the GL app through the coexist server. Upload first runs
 * a MigrateManager pass, then builds a SyncData snapshot from the local EkeyDb plus the shared
 * DeviceInfo.userInfo and sends its JSON. Download fetches the data for a request id, writes each
 * hex-encoded field into the database, then confirms with the server. A private SyncCallback
 * chains these steps, and fetchSyncData adapts it to the public DownloadCallback. Network and
 * database work runs on RxJava io threads, and every callback is delivered on the main thread.
 */
package com.netease.mkey.sync;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.netease.mkey.R;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.core.SyncFromGlSuccessEvent;
import com.netease.mkey.fragment.BaseProgressFragment;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.migrate.GameLauncher;
import com.netease.mkey.migrate.MigrateException;
import com.netease.mkey.migrate.MigrateManager;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.util.PreferenceStore;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.CustomAlertDialog;
import com.netease.mkey.widget.SyncTipsDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Coexist mode helper
 * */
public class SyncHelper {
    /**
     * check Mkey activation state
     * @return true if activated and not invalidated, otherwise false
     * */
    public static boolean isSyncAvailable() {
        // Both conditions are needed: a stored seed is not enough if the database flags the
        // account for reactivation.
        EkeyDb database = AppHolder.getApp().getDatabase();
        return database.hasSecretSeed() && !database.needsReactivation();
    }

    /**
     * Only fetchSyncData calls these, on the main thread, once per fetch, after the chain has
     * either failed or been confirmed.
     */
    public interface DownloadCallback {
        /**
         * download and verification succeeded
         * */
        void onSuccess(String content);

        /**
         * download failed
         * @param code error code
         * @param msg error message
         * */
        void onDownloadFailed(long code, String msg);

        /**
         * called for error codes 12005 and 5000
         * */
        void onNoRemoteData(String url);
    }

    private static String requireData(String data) {
        // MigrateException is thrown here without a throws clause, so it is unchecked.
        // buildSyncData relies on this to abort the whole snapshot when a required field is null.
        if (data == null) {
            throw new MigrateException("数据读取异常，请稍后再试");
        }
        return data;
    }

    private static String getValue(Map<String, String> map, String key) {
        return getDecodedValue(map, key, true);
    }

    /**
     * keys are stored hex-encoded; the value is hex-decoded when requested.
     * */
    private static String getDecodedValue(Map<String, String> map, String key, boolean shouldDecode) {
        // Keys in the downloaded map are the hex form of the plain field names, so "appSn" is
        // looked up under the hex of its bytes. A missing key returns null whatever shouldDecode
        // says.
        String encodedKey =CommonUtils.bytesToHex(key.getBytes());
        String value = map.get(encodedKey);
        // With shouldDecode false the stored text is returned untouched; migrateDataToLocal does
        // this for serverKeySpec and showAliasFirst.
        if (shouldDecode  && value != null) {
            return new String(CommonUtils.hexToBytes(value));
        }
        return value;
    }

    /**
     * result is reported by {@link DownloadCallback#onNoRemoteData(String)},
     * {@link DownloadCallback#onDownloadFailed(long, String)},
     * {@link DownloadCallback#onSuccess(String)}
     * */
    public static void fetchSyncData(final Context context, String requestId,
                                     final DownloadCallback callback) {
        // The chain runs in this order. fetchRemoteData calls onImport with the downloaded text.
        // writeMigratedData calls onVerify with the imported app serial. fetchCoexistData calls
        // onComplete with the confirmed value. Any step may call onError instead. The anonymous
        // callback passes itself on as "this", so every later step reports back into the same
        // object.
        fetchRemoteData(context, requestId, new SyncCallback() {
            @Override
            public void onVerify(String s) {
                fetchCoexistData(context, this, s);
            }

            @Override
            public void onError(long code, String message) {
                // Only fetchRemoteData forwards a server code; every later failure arrives as
                // 65536. So 12005 or 5000 can only come from the first request. onNoRemoteData
                // receives the server message.
                if (code == 12005 || code == 5000) {
                    callback.onNoRemoteData(message);
                } else {
                    callback.onDownloadFailed(code, message);
                }
            }

            @Override
            public void onImport(String content) {
                writeMigratedData(context, content, this);
            }

            @Override
            public void onComplete(String content) {
                callback.onSuccess(content);
            }
        });
    }

    private static SyncData buildSyncData(Context context) throws MigrateException {
        // A fresh snapshot is built on every upload; nothing is cached between calls.
        SyncData data = new SyncData();
        try {
            EkeyDb database = AppHolder.getApp().getDatabase();
            // User id, session token and seed must be non-null; every other field is copied as the
            // database returns it, null included.
            data.setAppSn(requireData(database.getUserId()));
            data.setEkeySn(requireData(database.getSessionToken()));
            data.setEkeySeed(requireData(database.getSecretSeed()));
            data.setTimeRefreshedTo(database.getLastUpdateTime());
            data.setTimeUsed(database.getLastCheckTime());
            data.setTimeRefreshed(database.getLastReportTime());
            data.setServerTimeOffset(database.getServerTimeOffset());
            data.setPrimaryUrsSignature(database.getPasscode());
            data.setUrsListOrder(database.getUrsOrder());
            data.setLoginDeviceInfo(database.getSignedCredential());
            data.setBlurredMobileNum(database.getMobileNum());
            data.setChangingMobileNum(database.isSyncToggleOn());
            data.setChangeMobileNumAccomplishTime(database.getSyncTime());
            data.setNewBlurredMobileNum(database.getNewMobileNum());
            data.setBindingChanged(database.isSyncOptionOn());
            data.setSelectedProduct(database.getSelectedAccount());
            List<String> canUnlockWithMkeyUrsList = new ArrayList<>();
            Map<String, String> ursRemarkMap = new HashMap<>();
            Map<String, String> ursLoginInfoMap = new HashMap<>();
            // DeviceInfo.userInfo is filled by GlRequestHelper.startCoexistUpload. While it is
            // null, the three per-account collections are sent empty rather than failing.
            DataStructure.CredentialStore userInfo = DeviceInfo.userInfo;
            if (userInfo != null) {
                for (DataStructure.EncodedEntry entry : userInfo.entries) {
                    // Each account key joins the unlock list only if its hash is verified. It gets
                    // a remark only for a non-empty title and a login value only if that value is
                    // non-empty. So an account can appear in any subset of the three collections.
                    if (database.isAccountHashVerified(entry.key)) {
                        canUnlockWithMkeyUrsList.add(entry.key);
                    }
                    DataStructure.UrsRemark remark = database.getUrsRemark(entry.key);
                    if (remark != null && !TextUtils.isEmpty(remark.remarkTitle)) {
                        ursRemarkMap.put(entry.key, remark.remarkTitle);
                    }
                    String loginInfo = database.getLoginValue(entry.key);
                    if (!TextUtils.isEmpty(loginInfo)) {
                        ursLoginInfoMap.put(entry.key, loginInfo);
                    }
                }
            }
            data.setGameLockEverUsed(canUnlockWithMkeyUrsList);
            data.setUrsAlias(ursRemarkMap);
            data.setUrsToken(ursLoginInfoMap);
            data.setServerKeySpec(database.getRawSetting());
            PreferenceStore preferenceStore = new PreferenceStore(context);
            Boolean showAliasFirst = preferenceStore.getBoolean("bind_management_show_alias_first");
            // The preference is copied only when it is stored; otherwise SyncData keeps its own
            // default.
            if (showAliasFirst != null) {
                data.setShowAliasFirst(showAliasFirst);
            }
        } catch (Exception e) {
            // Any failure, including a requireData null, is rethrown as a new MigrateException,
            // which doUpload reports through onUploadError.
            Log.e("SyncHelper", e.getMessage());
            // when read data error, the migration should abort
            throw new MigrateException("数据读取异常，请稍后再试");
        }
        return data;
    }

    private static void fetchRemoteData(final Context context, final String requestId,
                                        final SyncCallback callback) {
        // The server time offset is read once, when the request is set up, not when it runs.
        final ServerApi api = new ServerApi(context,
                AppHolder.getApp().getDatabase().getServerTimeOffset());
        // just(1) only supplies a single trigger so that the blocking request runs on the io
        // scheduler; the value itself is ignored.
        Observable.just(1)
                .map(new Function<Integer, DataStructure.ResultBuilder<String>>() {
                    @Override
                    public DataStructure.ResultBuilder<String> apply(Integer integer)
                            throws Exception {
                        return api.getCoexistData(requestId);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<DataStructure.ResultBuilder<String>>() {
                    @Override
                    public void onNext(DataStructure.ResultBuilder<String> builder) {
                        // A result without a value keeps its server code, which fetchSyncData uses
                        // to tell missing remote data from other failures.
                        if (builder.hasValue) {
                            callback.onImport(builder.value);
                        } else {
                            callback.onError(builder.code, builder.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = "系统繁忙，请重试";
                        if (e instanceof ServerApi.ApiException) {
                            message = ((ServerApi.ApiException) e).getErrorMessage();
                        }
                        // Thrown errors, such as network failures, get the fixed code 65536, with
                        // the server's message when the error is an ApiException and a generic
                        // busy message otherwise.
                        callback.onError(65536, message);
                        dispose();
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                    }
                });
    }

    /**
     * verification coexist data
     * */
    private static void fetchCoexistData(final Context context, final SyncCallback callback,
                                         final String coexistToken) {
        final ServerApi api = new ServerApi(context,
                AppHolder.getApp().getDatabase().getServerTimeOffset());
        Observable.just(true)
                .map(new Function<Boolean, DataStructure.ResultBuilder<String>>() {
                    @Override
                    public DataStructure.ResultBuilder<String> apply(Boolean aBoolean) throws Exception {
                        // coexistToken is the app serial that migrateDataToLocal returned and
                        // writeMigratedData passed on through onVerify.
                        return api.confirmCoexistData(coexistToken, 1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<DataStructure.ResultBuilder<String>>() {
                    @Override
                    public void onNext(DataStructure.ResultBuilder<String> builder) {
                        if (builder.hasValue) {
                            callback.onComplete(builder.value);
                        } else {
                            // The server code is dropped here: any unconfirmed result reaches the
                            // caller as 65536, and so as onDownloadFailed.
                            callback.onError(65536, builder.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = "系统繁忙，请重试";
                        if (e instanceof ServerApi.ApiException) {
                            message = ((ServerApi.ApiException) e).getErrorMessage();
                        }
                        callback.onError(65536, message);
                        dispose();
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                    }
                });
    }

    /**
     * import remote data to local database, then continue with verification
     * @param coexistToken : content returned by the remote request
     * */
    private static void writeMigratedData(final Context context, final String coexistToken,
                                          final SyncCallback callback) {
        Observable.just(true).map(new Function<Boolean, String>() {
            @Override
            public String apply(Boolean aBoolean) throws Exception {
                // The import writes the database, so it runs on an io thread and only its outcome
                // returns to the main thread.
                return migrateDataToLocal(context, coexistToken);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                // An empty string is the value migrateDataToLocal returns after it fails or parses
                // nothing, and it ends the chain with a write error.
                if (!TextUtils.isEmpty(s)) {
                    callback.onVerify(s);
                } else {
                    callback.onError(65536, "数据写入异常，请稍后再试");
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any thrown error during import is reported as 65536 with the generic busy
                // message.
                callback.onError(65536, "系统繁忙，请重试");
                dispose();
            }

            @Override
            public void onComplete() {
                dispose();
            }
        });
    }

    /**
     * import coexist mode data from remote to local
     * @return app serial number, or an empty string on failure
     * */
    private static String migrateDataToLocal(Context context, String coExistToken) {
        try {
            // The token is JSON for a flat map from hex-encoded names to hex-encoded values. The
            // nested fields ursListOrder, ursToken, ursAlias and gameLockEverUsed are JSON again
            // after hex-decoding, so they are parsed a second time below.
            Map<String, String> content = JsonUtil.fromJsonToken(coExistToken,
                    new TypeToken<Map<String, String>>(){});
            if (content != null) {
                Log.d("SyncHelper", "content : " + content.size() + " entries");
                EkeyDb ekeyDatabase = AppHolder.getApp().getDatabase();
                // Missing keys give null values, which are passed to the import calls as they are.
                String requestId = getValue(content, "appSn");
                ekeyDatabase.importUserId(requestId);
                ekeyDatabase.importSessionToken(getValue(content, "ekeySn"));
                ekeyDatabase.importSecretSeed(getValue(content, "ekeySeed"));
                ekeyDatabase.importLastUpdateTime(getValue(content, "timeRefreshedTo"));
                ekeyDatabase.importLastCheckTime(getValue(content, "timeUsed"));
                ekeyDatabase.importLastReportTime(getValue(content, "timeRefreshed"));
                ekeyDatabase.saveServerTimeOffset(getValue(content, "serverTimeOffset"));
                ekeyDatabase.importPasscode(getValue(content, "primaryUrsSignature"));
                Map<String, Integer> mOrders = JsonUtil.fromJsonToken(getValue(content, "ursListOrder"),
                        new TypeToken<Map<String, Integer>>(){});
                ekeyDatabase.importUrsOrder(mOrders);
                ekeyDatabase.setMobileNum(getValue(content, "blurredMobileNum"));
                ekeyDatabase.importSyncToggle(getValue(content, "changingMobileNum"));
                ekeyDatabase.importSyncTime(getValue(content, "changeMobileNumAccomplishTime"));
                ekeyDatabase.setNewMobileNum(getValue(content, "newBlurredMobileNum"));
                ekeyDatabase.importSyncOption(getValue(content, "bindingChanged"));
                ekeyDatabase.importSelectedAccount(getValue(content, "selectedProduct"));
                // serverKeySpec is stored without hex-decoding, in the same form that
                // buildSyncData read from getRawSetting.
                ekeyDatabase.saveRawSetting(getDecodedValue(content, "serverKeySpec", false));
                String showAliasFirst = getDecodedValue(content, "showAliasFirst", false);
                PreferenceStore preferenceStore = new PreferenceStore(context);
                // Only the exact value "1" turns the preference on. Null, "0" or anything else
                // turns it off, so data without this key resets it to false.
                if (TextUtils.equals(showAliasFirst, "1")) {
                    preferenceStore.putBoolean2("bind_management_show_alias_first", true);
                } else {
                    preferenceStore.putBoolean2("bind_management_show_alias_first", false);
                }
                // put ursToken
                String tokenString = getValue(content, "ursToken");
                Map<String, String> map = JsonUtil.fromJsonToken(tokenString,
                        new TypeToken<Map<String, String>>(){});
                // Each nested collection is skipped when it parses to null or is empty; otherwise
                // every entry is written, overwriting whatever the database does for an existing
                // key.
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        ekeyDatabase.putLogin(entry.getKey(), entry.getValue());
                    }
                }
                // put ursAlias
                String aliasString = getValue(content, "ursAlias");
                Map<String, String> urs = JsonUtil.fromJsonToken(aliasString,
                        new TypeToken<Map<String, String>>(){});
                if (urs != null && !urs.isEmpty()) {
                    for (Map.Entry<String, String> entry : urs.entrySet()) {
                        ekeyDatabase.saveUrsAlias(entry.getKey(), entry.getValue());
                    }
                }
                // put gameLockEverUsed
                String gUrsString = getValue(content, "gameLockEverUsed");
                List<String> gUrsList = JsonUtil.fromJsonToken(gUrsString,
                        new TypeToken<List<String>>(){});
                if (gUrsList != null && !gUrsList.isEmpty()) {
                    for (String eachUrs : gUrsList) {
                        ekeyDatabase.saveAccountHashVerified(eachUrs);
                    }
                }
                // put loginDeviceInfo
                String loginDeviceInfoStr = getValue(content, "loginDeviceInfo");
                if (!TextUtils.isEmpty(loginDeviceInfoStr)) {
                    // The limit 2 splits only at the first colon: "abc:0a0b" gives the name "abc"
                    // and the hex "0a0b". A value without a colon yields one part and stores
                    // nothing.
                    String[] sp = loginDeviceInfoStr.split(":", 2);
                    if (sp.length >= 2) {
                        ekeyDatabase.saveSignedCredential(sp[0], CommonUtils.hexToBytes(sp[1]));
                    }
                }
                // The returned app serial becomes the coexistToken that fetchCoexistData sends for
                // confirmation.
                return requestId;
            }
            // A null parse result is logged and returns the empty failure value without clearing
            // the database; only a thrown error clears it.
            Log.e("SyncHelper", "migrateDataToLocal content is null");
        } catch (Exception e) {
            Log.e("SyncHelper", "when migrateDataToLocal got a error : " + e.getMessage());
            // drop partially imported data
            clearLocalData();
        }
        return "";
    }

    /**
     * show let user active Mkey dialog if mkey not activated
     *
     * @param activity current context to display dialog
     * @param finishOnDismiss whether finish Activity on dialog dismiss
     * */
    public static void showNotActivatedDialog(final Activity activity, boolean finishOnDismiss) {
        // Nothing is shown when isActivityAlive rejects the activity, so no dialog is attached to
        // a dead window.
        if (!GameLauncher.isActivityAlive(activity)) {
            return;
        }
        final SyncTipsDialog dialog = new SyncTipsDialog();
        dialog.setContent("手机将军令未激活，\n无法同步将军令数据信息");
        // The sub action only closes the dialog; the main button also opens the GL app before
        // closing.
        dialog.setSubAction("继续激活手机将军令", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setButton("返回大神APP", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlLauncher.openGl(activity);
                dialog.dismiss();
            }
        });
        // When requested, every way of closing the dialog, including both buttons, finishes the
        // activity.
        if (finishOnDismiss) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        dialog.show(activity.getFragmentManager(), "SyncNoActivityDialog");
    }

    /**
     * notify user sync successfully
     * */
    public static void showSyncSuccessDialog(final Activity activity) {
        if (!GameLauncher.isActivityAlive(activity)) {
            return;
        }
        final SyncTipsDialog dialog = new SyncTipsDialog();
        dialog.setContent("将军令信息同步成功\n双端可以同时使用");
        dialog.setButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The sub action goes through GameLauncher.openGameWithParam, not GlLauncher, before it
        // dismisses; the main button only dismisses.
        dialog.setSubAction("回到大神APP", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameLauncher.openGameWithParam(activity, false);
                dialog.dismiss();
            }
        });
        dialog.show(activity.getFragmentManager(), "SyncSuccessDialog");
    }

    private static void showToast(String tips, final Activity activity) {
        // A null activity is ignored. The toast uses the application context, so it outlives the
        // activity.
        if (activity == null) {
            return;
        }
        Toast.makeText(activity.getApplicationContext(), tips, Toast.LENGTH_LONG).show();
    }

    /**
     * display sync confirm dialog, and launch GL if user confirm
     * */
    public static void showSyncFromGlDialog(final Activity activity) {
        if (!GameLauncher.isActivityAlive(activity)) {
            return;
        }
        // Without the GL app installed, only a toast is shown. With it, confirming sends the
        // coexistUpload request to the GL app.
        if (GameLauncher.isGameInstalled(activity.getPackageManager())) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder();
            builder.setContent(activity.getString(R.string.sure_to_sync_from_gl));
            builder.setSubContent(activity.getString(R.string.sure_to_sync_gl_tips));
            builder.setLeftButton(activity.getString(R.string.cancel), null);
            builder.setRightButton(activity.getString(R.string.dialog__ok),
                    new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick() {
                    GlLauncher.uploadCoexistToGl(activity);
                }
            });
            builder.setCancelable2(false);
            CustomAlertDialog dialog = builder.build();
            dialog.show(activity.getFragmentManager(), "SyncFromGLDialog");
        } else {
            showToast(activity.getString(R.string.not_install_godlike_app_to_active), activity);
        }
    }

    /**
     * post {@link SyncFromGlSuccessEvent} and bring NtSecActivity to the top
     * */
    public static void openMainActivity(Activity activity) {
        if (!GameLauncher.isActivityAlive(activity)) {
            return;
        }
        EventBus.getDefault().post(new SyncFromGlSuccessEvent());
        Intent intent = new Intent(activity, NtSecActivity.class);
        intent.putExtra("2", true);
        // With CLEAR_TOP plus SINGLE_TOP, an existing NtSecActivity is kept, the activities above
        // it are finished, and it receives this intent with extra "2"; otherwise a new instance
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Starts the sync to the companion app from the More tab: it begins with the confirm dialog.
     */
    public static void startSync(BaseProgressFragment fragment) {
        showSyncToGlDialog(fragment);
    }

    /**
     * display sync to GL confirm dialog
     * */
    public static void showSyncToGlDialog(BaseProgressFragment fragment) {
        // The fragment's activity is captured once, and the dialog's click handler uses that same
        // activity later.
        final Activity activity = fragment.getActivity();
        if (!GameLauncher.isActivityAlive(activity)) {
            return;
        }
        if (GameLauncher.isGameInstalled(activity.getPackageManager())) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder();
            builder.setContent(activity.getString(R.string.sure_to_sync_to_gl));
            builder.setSubContent(activity.getString(R.string.sure_to_sync_gl_tips));
            builder.setLeftButton(activity.getString(R.string.cancel), null);
            builder.setRightButton(activity.getString(R.string.dialog__ok),
                    new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick() {
                    // Activation is checked at click time, not when the dialog opened, so a
                    // reactivation flag set in between still blocks the sync and shows a toast.
                    if (isSyncAvailable()) {
                        GlLauncher.checkCoexistInGl(activity);
                    } else {
                        showToast(activity.getString(R.string.mkey_invalid_tips), activity);
                    }
                }
            });
            builder.setCancelable2(false);
            CustomAlertDialog dialog = builder.build();
            dialog.show(activity.getFragmentManager(), "SyncToGLDialog");
        } else {
            showToast(activity.getString(R.string.not_install_godlike_app_to_sync), activity);
        }
    }

    /**
     * execute when importing remote data failed.
     * */
    private static void clearLocalData() {
        try {
            // Wipes the whole database, not only the fields just imported, and drops the cached
            // DeviceInfo.userInfo so later snapshots cannot reuse its accounts. An error while
            // clearing is only printed.
            EkeyDb database = AppHolder.getApp().getDatabase();
            database.clearAll();
            // clear cached UrsInfo
            DeviceInfo.userInfo = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * upload current mkey data to coexist server
     * upload callback : success, warning, error, failed
     *
     * @param requestTime : request time passed on to the server
     * */
    public static void uploadData(final Activity activity, final UploadCallback callback,
                                  String requestTime) {
        // A null callback returns before migration starts, because the result would have no
        // receiver.
        if (callback == null) {
            return;
        }
        final String time = requestTime;
        MigrateManager migrateManager = new MigrateManager(AppHolder.getApp().getDatabase());
        // Only onFinished is overridden, so the upload starts only when the migration pass reports
        // that callback.
        migrateManager.setCallback(new MigrateManager.SimpleMigrateCallback() {
            @Override
            public void onFinished() {
                doUpload(activity, callback, time);
            }
        });
        // run migration first, upload once it finishes
        migrateManager.start(activity);
    }

    private static void doUpload(final Activity activity, final UploadCallback callback,
                                 final String requestTime) {
        // buildSyncData runs inside the Observable on the io thread, so a MigrateException it
        // throws becomes onError and reaches onUploadError.
        Observable.create(new ObservableOnSubscribe<SyncData>() {
            @Override
            public void subscribe(ObservableEmitter<SyncData> e) throws Exception {
                SyncData data = buildSyncData(activity);
                e.onNext(data);
                e.onComplete();
            }
        }).flatMap(new Function<SyncData, ObservableSource<DataStructure.ResultBuilder<String>>>() {
            @Override
            public ObservableSource<DataStructure.ResultBuilder<String>> apply(SyncData syncData) throws Exception {
                // The user id is read again from the database after migration, not taken from the
                // snapshot.
                DataStructure.ResultBuilder<String> builder = new ServerApi(activity,
                        AppHolder.getApp().getDatabase().getServerTimeOffset())
                        .uploadCoexistData(AppHolder.getApp().getDatabase().getUserId(),
                                syncData.toJson(), requestTime);
                return Observable.just(builder);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<DataStructure.ResultBuilder<String>>() {
                    @Override
                    public void onNext(DataStructure.ResultBuilder<String> builder) {
                        if (builder.hasValue) {
                            callback.onUploadSuccess(builder.value);
                        } else {
                            long code = builder.code;
                            // A value means success with that value. Code 65537 becomes a warning,
                            // and any other code is passed with its message to onUploadFailed.
                            if (code == 65537L) {
                                callback.onUploadWarning(builder.message);
                            } else {
                                callback.onUploadFailed(code, builder.message);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof MigrateException) {
                            callback.onUploadError(((MigrateException)e).getMessage());
                        } else if (e instanceof ServerApi.ApiException) {
                            // Request errors use code -1, as UploadCallback documents. Any other
                            // exception gets a fixed unknown-error message.
                            callback.onUploadFailed(-1, ((ServerApi.ApiException) e).getMessage());
                        } else {
                            callback.onUploadFailed(-1, "未知错误");
                        }
                        dispose();
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                    }
                });
    }

    /**
     * These are the internal steps of fetchSyncData's chain: each step's method calls the next one
     * on the same instance.
     */
    private interface SyncCallback {
        /**
         * verification succeeded
         * */
        void onComplete(String content);

        /**
         * download failed
         * @param code error code
         * @param message error message
         * */
        void onError(long code, String message);

        /**
         * remote data written to local database, verify it by sync API
         * */
        void onVerify(String requestId);

        /**
         * remote data downloaded, import it into the local database
         * */
        void onImport(String content);
    }

    /**
     * 数据提交至服务端回调接口
     * */
    public interface UploadCallback {

        /**
         * server answered with code 65537
         * */
        void onUploadWarning(String message);

        /**
         * local data could not be read
         * */
        void onUploadError(String message);

        /**
         * server operate error or other unknown error
         * @param code -1 : request API error;
         *             others : code returned by the server
         * */
        void onUploadFailed(long code, String message);

        /**
         * upload succeeded
         * */
        void onUploadSuccess(String url);
    }
}
