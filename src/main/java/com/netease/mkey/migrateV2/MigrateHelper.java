/*
 * Moves the local account data into another app: it decides whether to show an install prompt or a
 * migration prompt, uploads the collected local data, and fetches and caches a block-status
 * banner. State lives in static fields: the current account id, an optional download URL, a
 * query-in-progress flag and a notification-denied flag. Callers such as launchMigration or
 * startMigrateIfNeeded therefore set the account id before dialog callbacks and getAccount read
 * it. Network work runs in RxJava observables off the main thread, and results either drive the
 * current activity's progress indicator and dialogs or are posted to the default EventBus as
 * DialogEvent, QueryMigrateStatusEvent or ToastEvent. Preferences persist whether a migration has
 * happened and the last banner as JSON, so syncMigrateStatus and postBlockStatus can work from
 * stored state.
 */
package com.netease.mkey.migrateV2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.activity.BaseToolbarActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.DialogEvent;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.GameLockApi;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.QueryMigrateStatusEvent;
import com.netease.mkey.core.ToastEvent;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.migrate.MigrateData;
import com.netease.mkey.migrate.MigrateException;
import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.pagelog.tracker.PageUtils;
import com.netease.mkey.util.ApkDownloadManager;
import com.netease.mkey.util.AppSettingsOpener;
import com.netease.mkey.util.FloatWindowPermission;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.util.PreferenceStore;
import com.netease.mkey.util.RestartErrorHelper;
import com.netease.mkey.widget.BottomSheetDialog;
import com.netease.mkey.widget.CommonDialog;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.SyncTipsDialog;
import com.netease.permission.PermissionCallback;
import com.netease.permission.PermissionCallbackAdapter;
import com.netease.permission.PermissionManager;
import com.netease.permission.core.RxPermissions;
import com.netease.permission.PermissionRequest2;

import app.rx.RxSchedulers;
import app.toast2.ToastHelper;
import app.image2.AlertDialogHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All members are static, so every caller shares one account id, one download URL and the two
 * flags below.
 */
public class MigrateHelper {
    /**
     * Guards syncMigrateStatus against overlapping requests: it is set to true before subscribing
     * and cleared only in the success or error consumer, so a request that never terminates keeps
     * later syncs skipped.
     */
    private static final AtomicBoolean isQuerying = new AtomicBoolean(false);

    /**
     * Account id read when the migration-tip dialog is confirmed; launchMigration overwrites it on
     * every call, startMigrateIfNeeded only when given a non-empty value, and getAccount returns
     * it.
     */
    private static String accountId;
    /**
     * Optional override for the APK link; a null or empty value makes getDownloadUrl fall back to
     * its built-in link.
     */
    private static String downloadUrl;

    /**
     * Passing an empty URL clears any earlier override, so a download started from here uses the
     * default link.
     */
    public static void startMigration(Activity activity, String accountId) {
        launchMigration(activity, accountId, "");
    }

    /**
     * Both arguments are stored before the activity check, so even a call with a finishing
     * activity updates the account id and URL that later dialogs read. Then it branches on whether
     * the other app's package is installed: if it is, the confirm sheet that hands off to that app
     * is shown; if not, the download prompt is shown.
     */
    public static void launchMigration(Activity activity, String accountId, String manualDownloadUrl) {
        MigrateHelper.accountId = accountId;
        MigrateHelper.downloadUrl = manualDownloadUrl;

        if (isActivityInvalid(activity)) {
            return;
        }


        if (isGlInstalled(activity.getPackageManager())) {
            showMigrateTipDialog(activity);
        } else {
            showDownloadDialog(activity);
        }
    }

    /**
     * When the fragment is detached, getActivity returns null; launchMigration then still stores
     * the account id but stops at its validity check.
     */
    public static void startMigrationFromFragment(Fragment fragment, String accountId) {
        startMigration(fragment.getActivity(), accountId);
    }

    /**
     * Replays the banner last stored by saveBlockStatus as a DialogEvent; nothing is posted when
     * none was saved or its JSON failed to parse, since loadBlockStatus returns null then.
     */
    private static void postBlockStatus(Activity activity) {
        if (isActivityInvalid(activity)) {
            return;
        }
        final GameLockApi.Banner banner = loadBlockStatus(activity);
        if (banner != null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new DialogEvent(banner.tip, banner.targetUrl, banner.mtype, banner.icon));
        }
    }

    /**
     * Cold observable: nothing runs until subscription, and each subscription builds a new
     * GameLockApi from the database user id and queries with the database account id, not the
     * static accountId field. It emits one result on a fresh thread and leaves observeOn to the
     * caller.
     */
    public static Observable<DataStructure.ResultBuilder<String>> checkMigrateStatus(final Context context) {
        return Observable
            .create(new ObservableOnSubscribe<DataStructure.ResultBuilder<String>>() {
                @Override
                public void subscribe(ObservableEmitter<DataStructure.ResultBuilder<String>> e) throws Exception {
                    e.onNext(new GameLockApi(context, AppHolder.getApp().getDatabase().getUserId())
                        .queryMigrateStatus(AppHolder.getApp().getDatabase().getAccountId()));
                    e.onComplete();
                }
            })
            .subscribeOn(Schedulers.newThread());
    }

    /**
     * Fire-and-forget refresh whose server value reaches listeners as a QueryMigrateStatusEvent,
     * posted only when the result has a value.
     */
    public static void syncMigrateStatus(final Context context) {
        // 未发生转移，不请求接口
        if (!hasMigrateHappened(context)) {
            return;
        }
        // Skips while an earlier query has not yet reached either consumer below.
        if (isQuerying.get()) {
            return;
        }
        isQuerying.set(true);
        checkMigrateStatus(context).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DataStructure.ResultBuilder<String>>() {
            @Override
            public void accept(DataStructure.ResultBuilder<String> s) throws Exception {
                if (s.hasValue) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new QueryMigrateStatusEvent(s.value));
                }
                // Cleared here and in the error consumer so the next sync can run whether or not a
                // value came back.
                isQuerying.set(false);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                isQuerying.set(false);
            }
        });
    }

    /**
     * Writes the banner as JSON under the key that loadBlockStatus reads, letting postBlockStatus
     * show it later without the network.
     */
    public static void saveBlockStatus(Context context, GameLockApi.Banner banner) {
        PreferenceStore prefs = new PreferenceStore(context.getApplicationContext());
        prefs.putString2("is_block_status_new", JsonUtil.toJson(banner));
    }

    /**
     * Read back by hasMigrateHappened; uploadMigrateData sets it to true as soon as it is called,
     * before any data is sent.
     */
    public static void setMigrateHappened(Context context, boolean happened) {
        PreferenceStore prefs = new PreferenceStore(context.getApplicationContext());
        prefs.putBoolean2("migrate_v2_happened", happened);
    }

    /**
     * Works on whichever activity is in front at call time and shows its progress indicator first.
     * In the background it re-uploads login info with the action "add" and, only if that yields a
     * value, fetches the block status for the database account id. A failed upload becomes an
     * IllegalStateException in onError, and each terminal callback hides the progress indicator.
     */
    public static void refreshBlockStatus() {
        final Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (isActivityInvalid(activity)) {
            return;
        }
        notifyActivityMigrating(activity);
        Observable
            .create(new ObservableOnSubscribe<DataStructure.ResultBuilder<GameLockApi.Banner>>() {
                @Override
                public void subscribe(ObservableEmitter<DataStructure.ResultBuilder<GameLockApi.Banner>> e) throws Exception {
                    final EkeyDb database = AppHolder.getApp().getDatabase();
                    final String accountId = database.getAccountId();
                    String userId = database.getUserId();
                    final GameLockApi glApi = new GameLockApi(activity, userId);
                    final DataStructure.ResultBuilder<String> result = glApi.uploadLoginInfo(database.getAccountId(), "add");
                    // Without a value the chain errors instead of emitting, so no new banner is
                    // saved and the previously cached one stays in preferences.
                    if (result.hasValue) {
                        e.onNext(glApi.getBlockStatus(accountId));
                        e.onComplete();
                    } else {
                        e.onError(new IllegalStateException());
                    }
                }
            })
            .compose(RxSchedulers.getIoTransformer())
            .subscribeWith(new DisposableObserver<DataStructure.ResultBuilder<GameLockApi.Banner>>() {
                @Override
                public void onError(Throwable e) {
                    // Disposing in each terminal callback releases this one-shot observer, because
                    // the Disposable returned by subscribeWith is not kept anywhere.
                    dispose();
                    e.printStackTrace();
                    dismissProgress(activity);
                }

                @Override
                public void onComplete() {
                    dispose();
                    dismissProgress(activity);
                }

                @Override
                public void onNext(DataStructure.ResultBuilder<GameLockApi.Banner> result) {
                    // The activity may have finished while the request ran; the result is then
                    // dropped and nothing is saved.
                    if (MigrateHelper.isActivityInvalid(activity)) {
                        return;
                    }
                    // A banner is cached and posted only when present; an empty result leaves the
                    // earlier cached banner untouched.
                    if (result.hasValue && result.value != null) {
                        saveBlockStatus(activity, result.value);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DialogEvent(result.value.tip, result.value.targetUrl, result.value.mtype, result.value.icon));
                    }
                }
            });
    }

    /**
     * Sends the alias through uploadLoginInfo with a null action on the IO transformer; the result
     * is discarded because subscribe is given no consumers.
     */
    public static void updateAccountAlias(final Context context, final String remarkTitle) {
        Observable.create(new ObservableOnSubscribe<DataStructure.ResultBuilder<String>>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.ResultBuilder<String>> e) throws Exception {
                e.onNext(new GameLockApi(context, AppHolder.getApp().getDatabase().getUserId()).uploadLoginInfo(remarkTitle, null));
                e.onComplete();
            }
        })
            .compose(RxSchedulers.getIoTransformer())
            .subscribe();
    }

    /**
     * Set by requestStoragePermission when notifications are off, so a caller can check
     * isNotificationDenied later; cleared by the next passing check or by resetNotificationDenied.
     */
    private static boolean notificationDenied = false;
    public static void resetNotificationDenied() {
        notificationDenied = false;
    }

    /**
     * 开始转档
     * @param activity
     * @param accountId 若为空，则使用原来的值；否则使用新值刷新字段。
     */
    public static void startMigrateIfNeeded(Activity activity, String accountId) {
        if (!TextUtils.isEmpty(accountId)) {
            MigrateHelper.accountId = accountId;
        }

        if (isActivityInvalid(activity)) {
            return;
        }

        // needsMigrate reads the local database; only when it holds a secret seed and is not yet
        // marked migrated does flow continue to the confirm screen, otherwise the not-activated
        // dialog is shown without finishing the activity.
        if (needsMigrate()) {
            openMigrateConfirm(activity);
        } else {
            showNotActivatedDialog(activity, false);
        }
    }

    /**
     * The migration flag is set before subscription, so hasMigrateHappened turns true even if the
     * returned observable is never subscribed or the upload fails. On subscription,
     * buildMigrateData gathers local data, and its MigrateException reaches the subscriber's
     * onError. The data is then converted to JSON inside flatMap and submitted with startMessage
     * for the database account id, all on one new thread.
     */
    public static Observable<DataStructure.ResultBuilder<String>> uploadMigrateData(final Context context, final String startMessage) {
        setMigrateHappened(context, true);
        return Observable.create(new ObservableOnSubscribe<MigrateData>() {
            @Override
            public void subscribe(ObservableEmitter<MigrateData> e) throws Exception {
                e.onNext(buildMigrateData(context));
                e.onComplete();
            }
        })
            .flatMap(new Function<MigrateData, ObservableSource<DataStructure.ResultBuilder<String>>>() {
                @Override
                public ObservableSource<DataStructure.ResultBuilder<String>> apply(MigrateData data) throws Exception {
                    return Observable.just(new GameLockApi(context, AppHolder.getApp().getDatabase().getUserId())
                        .submitMigrateData(AppHolder.getApp().getDatabase().getAccountId(), data.toJson(),
                        startMessage));
                }
            })
            .subscribeOn(Schedulers.newThread());
    }

    /**
     * Only the right-hand action is overridden, and it leads to requestStoragePermission and from
     * there to the download.
     */
    public static void showDownloadDialog(final Activity a) {
        if (isActivityInvalid(a)) {
            return;
        }
        final CommonDialog dialog = CommonDialog.newInstance("安装提醒", "下载大神APP协助同步账号信息", "取消", "下载");
        dialog.setListener(new CommonDialog.EmptyActionListener() {
            @Override
            public void onRightAction() {
                requestStoragePermission(a);
            }
        });
        dialog.show(a.getFragmentManager(), "DownloadGlDialog");
    }

    /**
     * Gates run in order before downloading. First, notifications must be enabled; if not, a
     * settings prompt is shown and the denied flag is set. Next, storage write permission is
     * requested. Finally, overlay permission is checked in checkFloatPermissionAndDownload.
     */
    public static void requestStoragePermission(final Activity a) {
        if (isActivityInvalid(a)) {
            return;
        }

        if (!checkNotificationEnabled(a)) {
            notificationDenied = true;
            return;
        }

        notificationDenied = false;

        final RxPermissions permissions = PermissionManager.getInstance().getRxPermissionsForContext(a);
        // With no RxPermissions for this activity the request is not made and the user gets no
        // feedback.
        if (permissions != null) {
            PermissionCallback callback = new PermissionCallbackAdapter() {
                @Override
                public void onGranted() {
                    checkFloatPermissionAndDownload(a);
                }

                @Override
                public void onDenied(boolean shouldShowRational) {
                    // A plain denial toasts only when a rationale should be shown, while a
                    // permanent denial toasts the same storage hint unconditionally.
                    if (shouldShowRational) {
                        ToastHelper.show(a, "权限不足！请为将军令开启“存储”权限");
                    }
                }

                @Override
                public void onDeniedForever() {
                    ToastHelper.show(a, "权限不足！请为将军令开启“存储”权限");
                }
            };
            PermissionRequest2.Builder req = new PermissionRequest2.Builder();
            req.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            req.setRationale(a.getString(R.string.permission_explanation_storage));
            req.setShowRationale(true);
            permissions.request(callback, req.build());
        }
    }

    /**
     * Only the two base activity types get a progress indicator, and dismissProgress mirrors the
     * same type checks. Null is not handled here, so callers check the activity first.
     */
    private static void notifyActivityMigrating(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress("");
        } else if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).showProgress("");
        }
    }

    /**
     * Confirm hands off to the other app through MigrateLauncher using the static accountId. Both
     * buttons log the same click event, with location "1" for confirm and "2" for cancel.
     */
    private static void showMigrateTipDialog(final Activity a) {
        final BottomSheetDialog dialog = BottomSheetDialog.newInstance("一键迁移至新版将军令", "点击确认，开始免密同步账号信息");
        dialog.setListener(new BottomSheetDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                MigrateLauncher.sendCheckToGame(a, accountId);
                final String currentActivityName = PageUtils.getActivityPageName(a);
                // For an NtSecActivity the page id is its current fragment's page name; for other
                // activities it is the activity's own page name.
                String pageId = (a instanceof NtSecActivity) ? PageUtils.getFragmentPageName(((NtSecActivity) a).getCurrentFragment()) : currentActivityName;//当前页面id
                PageLogger.logEventWithParamPair(PageEventType.CLK_1_MIGRATE_POPUP, "page_id", pageId, "location", "1");
            }

            @Override
            public void onCancel() {
                final String currentActivityName = PageUtils.getActivityPageName(a);
                String pageId = (a instanceof NtSecActivity) ? PageUtils.getFragmentPageName(((NtSecActivity) a).getCurrentFragment()) : currentActivityName;//当前页面id
                PageLogger.logEventWithParamPair(PageEventType.CLK_1_MIGRATE_POPUP, "page_id", pageId, "location", "2");
            }
        });
        dialog.show(a.getFragmentManager(), "MigrateTipDialog");
    }

    /**
     * @param finishOnDismiss 为 true 时，对话框关闭后结束 Activity。
     */
    public static void showNotActivatedDialog(final Activity activity, boolean finishOnDismiss) {
        // Both buttons dismiss the dialog, the main one after launching the other app. With
        // finishOnDismiss the activity finishes on any dismissal, including those caused by the
        // buttons.
        if (isActivityInvalid(activity)) {
            return;
        }
        final SyncTipsDialog syncTipsDialog = new SyncTipsDialog();
        syncTipsDialog.setContent("手机将军令未激活，\n无法一键升级到大神");
        syncTipsDialog.setSubAction("留在手机将军令", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncTipsDialog.dismiss();
            }
        });
        syncTipsDialog.setButton("返回大神APP", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MigrateLauncher.launchGame(activity);
                syncTipsDialog.dismiss();
            }
        });
        if (finishOnDismiss) {
            syncTipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        syncTipsDialog.show(activity.getFragmentManager(), "showNoActivityDialog");
    }

    /**
     * The account id, session token and secret seed are required and checked by requireData, while
     * the other fields are copied as stored. Per-game data comes from DeviceInfo.userInfo, which
     * openMigrateConfirm fills; if it is null, the game list, aliases and tokens are sent empty.
     * Any exception, including requireData's, is logged and rethrown as one MigrateException
     * carrying a generic message.
     */
    private static MigrateData buildMigrateData(Context context) throws MigrateException {
        final MigrateData data = new MigrateData();
        try {
            final EkeyDb database = AppHolder.getApp().getDatabase();

            final String accountId = database.getAccountId();
            requireData(accountId);
            data.setAccountId(accountId);

            final String ekeySn = database.getSessionToken();
            requireData(ekeySn);
            data.setEkeySn(ekeySn);

            final String ekeySeed = database.getSecretSeed();
            requireData(ekeySeed);
            data.setEkeySeed(ekeySeed);

            data.setTimeOffset(database.getServerTimeOffset());
            data.setLastSyncTime(database.getLastReportTime());
            data.setDeviceId(database.getDeviceId());
            data.setUserId(database.getUserId());
            data.setLockPassword(database.getLockPassword());
            data.setUnlockType(database.getUnlockType());
            data.setGesturePattern(database.getGesturePattern());
            data.setAppLockState(database.getAppLockState());
            data.setFingerprintEnabled(database.isFingerprintEnabled());
            data.setAppLockDelay(database.getAppLockDelay());
            data.setNotifySetting(database.isLocalToggleOn());
            data.setGestureEnabled(database.isGestureEnabled());
            data.setMessageSetting(database.isDefaultOnToggle());

            final List<String> gameList = new ArrayList<>();
            final Map<String, String> alias = new HashMap<>();
            final Map<String, String> tokens = new HashMap<>();
            final DataStructure.CredentialStore userInfo = DeviceInfo.userInfo;
            if (null != userInfo) {
                // For each entry key, the key joins gameList only when its account hash is
                // verified, while aliases and tokens take every entry with a non-empty value. The
                // three collections can therefore hold different key sets; for example, an
                // unverified entry with a stored token appears in tokens but not in gameList.
                for (DataStructure.EncodedEntry entry : userInfo.entries) {
                    if (database.isAccountHashVerified(entry.key)) {
                        gameList.add(entry.key);
                    }
                    DataStructure.UrsRemark remark = database.getUrsRemark(entry.key);
                    if (remark != null && !TextUtils.isEmpty(remark.remarkTitle)) {
                        alias.put(entry.key, remark.remarkTitle);
                    }
                    String token = database.getLoginValue(entry.key);
                    if (!TextUtils.isEmpty(token)) {
                        tokens.put(entry.key, token);
                    }
                }
            }
            data.setGameList(gameList);
            data.setAliases(alias);
            data.setTokens(tokens);

            data.setBindList(database.getAccountList());
            // 是否优先显示“账号别名”
            Boolean isAliasFirst = (new PreferenceStore(context)).getBoolean("bind_management_show_alias_first");
            // A missing preference leaves MigrateData's own default in place rather than sending
            // false.
            if (isAliasFirst != null) {
                data.setShowAliasFirst(isAliasFirst);
            }
        } catch (Exception e) {
            // The real cause is only logged; the caller sees the generic message.
            Log.e("MigrateV2Helper", e.getMessage());
            throw new MigrateException("数据读取异常，请稍后再试");
        }
        return data;
    }

    /**
     * Any exception while reading or parsing is printed and turns into a null result, so callers
     * only need a null check.
     */
    public static GameLockApi.Banner loadBlockStatus(Context context) {
        GameLockApi.Banner banner = null;
        try {
            PreferenceStore prefs = new PreferenceStore(context.getApplicationContext());
            String saveDialog = prefs.getString("is_block_status_new");
            banner = JsonUtil.fromJsonClass(saveDialog, GameLockApi.Banner.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banner;
    }

    /**
     * Rejects only null; an empty string passes through.
     */
    private static String requireData(String data) {
        if (data == null) {
            throw new MigrateException("数据读取异常，请稍后再试");
        }
        return data;
    }

    /**
     * Like refreshBlockStatus, but for the given account, without re-uploading login info and
     * without a progress indicator. On success the banner is cached and posted. When no banner
     * comes back and the message is one of two network-error texts, the cached banner is posted
     * instead, so an offline device still sees the last known state.
     */
    public static void fetchBlockStatus(final Activity a, final String accountId) {
        Observable.create(new ObservableOnSubscribe<DataStructure.ResultBuilder<GameLockApi.Banner>>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.ResultBuilder<GameLockApi.Banner>> e) throws Exception {
                String userId = AppHolder.getApp().getDatabase().getUserId();
                final GameLockApi glApi = new GameLockApi(a, userId);
                e.onNext(glApi.getBlockStatus(accountId));
                e.onComplete();
            }
        })
            .compose(RxSchedulers.getIoTransformer())
            .subscribeWith(new DisposableObserver<DataStructure.ResultBuilder<GameLockApi.Banner>>() {
                @Override
                public void onError(Throwable e) {
                    dispose();
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                    dispose();
                }

                @Override
                public void onNext(DataStructure.ResultBuilder<GameLockApi.Banner> result) {
                    if (MigrateHelper.isActivityInvalid(a)) {
                        return;
                    }
                    if (result.hasValue && result.value != null) {
                        saveBlockStatus(a, result.value);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DialogEvent(result.value.tip, result.value.targetUrl, result.value.mtype, result.value.icon));
                    } else {
                        // The fallback matches on exact message text, so it depends on the API
                        // layer producing these strings unchanged.
                        if (TextUtils.equals(result.message, "网络不可用，请检查网络设置！") || TextUtils.equals(result.message, "无法访问服务器，请检查网络设置！")){
                            postBlockStatus(a);
                        }
                    }
                }
            });
    }

    /**
     * Fetches the credential list for the database account on the IO scheduler and stores it in
     * DeviceInfo.userInfo, which buildMigrateData reads later. Only after that does it open
     * MigrateInfoConfirmActivity; the progress indicator is hidden on both outcomes.
     */
    private static void openMigrateConfirm(final Activity a) {
        notifyActivityMigrating(a);
        Observable.create(new ObservableOnSubscribe<DataStructure.CredentialStore>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.CredentialStore> e) throws Exception {
                final EkeyDb db = AppHolder.getApp().getDatabase();
                final String accountId = db.getAccountId();
                final String userId = db.getUserId();
                final GameLockApi api = new GameLockApi(a, userId);
                DataStructure.CredentialStore list = api.getUserInfo(accountId);
                DeviceInfo.userInfo = list;
                e.onNext(list);
                e.onComplete();
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<DataStructure.CredentialStore>() {
                @Override
                public void accept(DataStructure.CredentialStore s) {
                    dismissProgress(a);
                    MigrateInfoConfirmActivity.start(a);
                }
            }, new Consumer<java.lang.Throwable>() {
                @Override
                public void accept(java.lang.Throwable e) {
                    dismissProgress(a);
                    // API errors with codes 65537 or 65541 get the restart dialog, and other API
                    // errors show their message in a non-cancelable dialog. Any other failure is
                    // reported as a network toast through EventBus.
                    if (e instanceof GameLockApi.ApiException) {
                        GameLockApi.ApiException ae = (GameLockApi.ApiException) e;
                        if (ae.getCode() == 65537
                            || ae.getCode() == 65541) {
                            RestartErrorHelper.showRestartDialog(a, ae.getErrorMessage());
                            return;
                        }
                        final AlertDialogHelper dialog = new AlertDialogHelper(a);
                        dialog.showNonCancelableMessage(ae.getErrorMessage(), "确定");
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ToastEvent("网络不可用，请检查网络设置！"));
                    }
                }
            });
    }

    /**
     * Unlike notifyActivityMigrating this checks validity, because it runs after async work when
     * the activity may already be gone.
     */
    private static void dismissProgress(Activity activity) {
        if (isActivityInvalid(activity)) {
            return;
        }

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgress();
        } else if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).dismissProgress();
        }
    }

    /**
     * Downloads at once when overlay drawing is allowed; otherwise a dialog points to the setting.
     * In both button handlers the overlay permission is requested and the callback starts the
     * download whatever the granted flag, returning that flag unchanged.
     */
    private static void checkFloatPermissionAndDownload(final Activity activity) {
        if (FloatWindowPermission.canDrawOverlays()) {
            startDownload(activity);
        } else {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.showMessageWithButtons("为保证后台正常下载以及安装请先设置悬浮窗权限", "去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FloatWindowPermission.INSTANCE.requestOverlayPermission(activity, new Function1<Boolean, Boolean>() {
                        @Override
                        public Boolean invoke(Boolean ok) {
                            startDownload(activity);
                            return ok;
                        }
                    });
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FloatWindowPermission.INSTANCE.requestOverlayPermission(activity, new Function1<Boolean, Boolean>() {
                        @Override
                        public Boolean invoke(Boolean ok) {
                            startDownload(activity);
                            return ok;
                        }
                    });
                }
            }, false);
        }
    }

    /**
     * After telling the user to watch the notification bar, it passes the URL from getDownloadUrl
     * and the other app's package name to the download manager.
     */
    private static void startDownload(Activity activity) {
        Toast.makeText(activity, "已开启下载，请留意通知栏下载进度", Toast.LENGTH_LONG).show();
        ApkDownloadManager.getInstance(activity).download(activity, getDownloadUrl(), "com.netease.gl");
    }

    /**
     * A null or empty override falls back to the built-in link; because launchMigration rewrites
     * the override on every call, startMigration always ends up here with the default.
     */
    private static String getDownloadUrl() {
        if (TextUtils.isEmpty(downloadUrl)) {
            return "https://download.example/gl_app_dl";
        }
        return downloadUrl;
    }

    /**
     * Only ApiException and MigrateException messages are shown as-is; every other throwable maps
     * to a generic unknown-error text.
     */
    public static String getErrorMessage(Throwable throwable) {
        if (throwable instanceof GameLockApi.ApiException || throwable instanceof MigrateException) {
            return throwable.getMessage();
        }
        return "未知错误";
    }

    public static String getAccount() {
        return accountId;
    }

    /**
     * Null-tolerant guard used before UI work; true when the activity is null, finishing or
     * destroyed.
     */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Any exception from the compat check is logged and treated as notifications being disabled.
     */
    public static boolean isNotificationEnabled(Activity activity) {
        try {
            return androidx.core.app.NotificationManagerCompat.from(activity).areNotificationsEnabled();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * The package lookup serves as an existence test: NameNotFoundException means not installed.
     */
    public static boolean isGlInstalled(PackageManager packageManager) {
        try {
            packageManager.getPackageInfo("com.netease.gl", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A missing preference counts as no migration.
     */
    public static boolean hasMigrateHappened(Context context) {
        PreferenceStore prefs = new PreferenceStore(context.getApplicationContext());
        Boolean migrate = prefs.getBoolean("migrate_v2_happened");
        return migrate != null && migrate;
    }

    /**
     * As a side effect, a settings prompt is shown when notifications are off, and its cancel
     * button has no listener. The result is returned so the caller can stop.
     */
    public static boolean checkNotificationEnabled(Activity activity) {
        final Context context = activity;
        final boolean notificationEnabled = isNotificationEnabled(activity);
        if (!notificationEnabled) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.showMessageWithButtons("请先进入设置-通知管理允许通知",
                    "去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettingsOpener.open(context);
                        }
                    },
                    "取消", null,
                    false);
        }
        return notificationEnabled;
    }

    /**
     * Reflects the last notification check made by requestStoragePermission until
     * resetNotificationDenied clears it.
     */
    public static boolean isNotificationDenied() {
        return notificationDenied;
    }

    /**
     * Either condition failing, no seed or already migrated, sends startMigrateIfNeeded to the
     * not-activated dialog.
     */
    public static boolean needsMigrate() {
        final EkeyDb database = AppHolder.getApp().getDatabase();
        return database.hasSecretSeed() && !database.isMigrated();
    }

}
