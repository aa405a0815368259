package com.netease.mkey.sync;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.activity.BaseToolbarActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.core.ToastEvent;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.sync.activity.CoexistDialogActivity;
import com.netease.mkey.sync.activity.CoexistInfoConfirmActivity;
import com.netease.mkey.sync.activity.CoexistReceiveActivity;
import com.netease.mkey.util.ActivationManager;
import com.netease.mkey.util.RestartErrorHelper;
import com.netease.mkey.widget.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import app.image2.AlertDialogHelper;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Handles mkey:// requests coming from the GL app. A request that cannot be served yet
 * is kept as pending and consumed later.
 */
public class GlRequestHelper {
    /**
     * Holds at most one request: a new setPendingRequest overwrites it, and a null or non-mkey uri
     * clears it.
     */
    public static Uri sPendingUri;

    public static synchronized boolean setPendingRequest(Uri uri) {
        if (!isMkeyUri(uri)) {
            sPendingUri = null;
            return false;
        }
        sPendingUri = uri;
        return true;
    }

    public static synchronized boolean consumePendingRequest(Activity activity) {
        return consumePendingRequest(activity, false);
    }

    /**
     * Returns true whenever a request was present, even if it stays pending, so the result means a
     * request was attempted, not that it finished. The uri is cleared when handled or when
     * forceReset is set. forceReset is also passed on as "finished": with the response switch off,
     * a forced call counts as handled, while an unforced call keeps the request pending.
     */
    public static synchronized boolean consumePendingRequest(Activity activity, boolean forceReset) {
        if (sPendingUri == null) {
            return false;
        }
        boolean consumed = handleSyncRequest(activity, sPendingUri, forceReset);
        if (consumed || forceReset) {
            sPendingUri = null;
        }
        return true;
    }

    /**
     * Does nothing if the activity is finishing or is neither a BaseActivity nor a
     * BaseToolbarActivity; hideProgress follows the same rule.
     */
    private static void showProgress(Activity activity, String tips) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress(tips);
        } else if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).showProgress(tips);
        }
    }

    private static void hideProgress(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgress();
        } else if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).dismissProgress();
        }
    }

    public static boolean isMkeyUri(Uri url) {
        return url != null && TextUtils.equals(url.getScheme(), "mkey");
    }

    // 处理外部申请
    private static boolean handleSyncRequest(Activity activity, Uri url, boolean finished) {
        Log.d("GlRequestHelper", "handleSyncRequest: ");
        if (!isMkeyUri(url)) {
            return true;
        }
        if (!SyncSwitcher.getInstance(activity).isResponseSwitchOn()) {
            return finished;
        }
        // 新用户情况下
        if (!ActivationManager.getInstance().isActivated(activity)) {
            // Re-parking the same uri from inside consumePendingRequest works because the class
            // lock is reentrant. Returning false then keeps the uri for the next consume, unless
            // forceReset clears it.
            setPendingRequest(url);
            return false;
        }
        String method = url.getHost();
        if (TextUtils.equals(method, "coexistUpload")) {
            if (SyncHelper.isSyncAvailable()) {
                startCoexistUpload(activity);
            } else {
                CoexistDialogActivity.startUploadNoActive(activity);
            }
        } else if (TextUtils.equals(method, "checkCoexist")) {
            if (SyncHelper.isSyncAvailable()) {
                CoexistDialogActivity.startAlreadyActive(activity);
            } else {
                GlLauncher.uploadCoexistToGl(activity);
            }
        } else if (TextUtils.equals(method, "coexistSync")) {
            // The parameter name is the hex form of "token", the same as GlLauncher.syncTokenToGl
            // builds. A missing or empty value opens nothing but still counts as handled.
            String token = url.getQueryParameter(CommonUtils.bytesToHex("token".getBytes()));
            if (token != null && !TextUtils.isEmpty(token)) {
                CoexistReceiveActivity.start(activity, new String(CommonUtils.hexToBytes(token)));
            }
        }
        return true;
    }

    private static void startCoexistUpload(final Activity activity) {
        showProgress(activity, "");
        Observable.create(new ObservableOnSubscribe<DataStructure.CredentialStore>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.CredentialStore> e) throws Exception {
                EkeyDb database = AppHolder.getApp().getDatabase();
                // The fetched result is stored in the shared DeviceInfo.userInfo before it is
                // emitted. SyncHelper.buildSyncData later reads its entries when it builds upload
                // data. This runs on an io thread.
                e.onNext(DeviceInfo.userInfo = new ServerApi(activity, database.getServerTimeOffset())
                        .fetchNotificationConfig(database.getUserId()));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataStructure.CredentialStore>() {
                    @Override
                    public void accept(DataStructure.CredentialStore credentialStore) {
                        hideProgress(activity);
                        CoexistInfoConfirmActivity.start(activity);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideProgress(activity);
                        if (throwable instanceof ServerApi.ApiException) {
                            ServerApi.ApiException e = (ServerApi.ApiException) throwable;
                            // Codes 65537 and 65541 lead to the restart dialog; any other server
                            // error is shown in a dialog that cannot be cancelled. Failures that
                            // are not ApiException post a toast event about the network instead.
                            if (e.getCode() == 65537 || e.getCode() == 65541) {
                                RestartErrorHelper.showRestartDialog(activity, e.getErrorMessage());
                            } else {
                                new AlertDialogHelper(activity).showNonCancelableMessage(e.getErrorMessage(), "确定");
                            }
                        } else {
                            EventBus.getDefault().post(new ToastEvent("网络不可用，请检查网络设置！"));
                        }
                    }
                });
    }
}
