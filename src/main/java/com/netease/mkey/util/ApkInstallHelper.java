/*
 * Installs a downloaded APK for a target package and later decides whether that install took
 * effect, reporting the outcome at most once per request. requestPermissionAndInstall starts the
 * flow. It creates a new request id and records a pre-install snapshot: whether the package was
 * present, the installed APK's length, and the download's MD5, computed on an IO thread. It then
 * launches the system installer or the unknown-sources settings page. resumeInstallIfPermitted
 * re-enters the flow after permission is granted. checkPendingInstall and onInstallResult compare
 * the current state with the snapshot. All of these share the singleton's mutable fields, so the
 * snapshot must exist before verification runs.
 */
package com.netease.mkey.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.activity.BaseFragmentActivity;
import com.netease.mkey.activity.BaseToolbarActivity;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.log.Logger;
import com.netease.mkey.widget.CommonDialog;
import com.netease.mkey.widget.MainThreadToast;

import app.io.file.FileUtils;
import app.rx.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApkInstallHelper {

    /**
     * Immutable holder for the package name the APK is expected to install or update, queried in
     * PackageManager before and after installation.
     */
    public static class PackageTarget {
        private final String packageName;

        public PackageTarget(final String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    // 记录已经处理过安装结果的请求，每个请求只处理一次
    private final Map<String, Boolean> handledRequests = new HashMap<>();

    /**
     * Replaced by a random UUID on every requestPermissionAndInstall call, and used as the key
     * into handledRequests so one attempt shows at most one result, whether it arrives through
     * onInstallResult from the installer or through checkPendingInstall.
     */
    private String requestId;
    /**
     * Held weakly so the long-lived singleton does not keep an activity alive; checkPendingInstall
     * drops a result when the reference has been cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * pendingTarget and apkPath are set only once the installer or the settings page is actually
     * opened; resumeInstallIfPermitted, verifyInstallation and cleanupApk read them afterwards.
     */
    private PackageTarget pendingTarget;
    private String apkPath;

    /**
     * Volatile because checkBeforeInstall writes these on an RxJava IO thread while
     * verifyInstallation reads them later from another IO thread.
     */
    private volatile String preInstallMd5;
    private volatile long preInstallApkLength;
    private volatile boolean wasInstalledBefore;

    private static ApkInstallHelper instance;

    /**
     * Creates the shared helper lazily under a class lock so every caller works on the same
     * request state.
     */
    public static ApkInstallHelper getInstance() {
        if (instance == null) {
            synchronized (ApkInstallHelper.class) {
                if (instance == null) {
                    instance = new ApkInstallHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 安装apk操作
     */
    public static void installApk(Activity activity, String filepath, int requestCode) {
        // Below Android 7.0 a plain file URI is passed; from 7.0 the file is exposed through this
        // app's FileProvider authority "<package>.fileprovider" with read permission granted to
        // the installer. EXTRA_RETURN_RESULT asks the installer to return a result code for
        // requestCode. Any exception, such as a path outside the provider's roots or no installer
        // activity, is only logged, so the caller gets no signal.
        try {
            Logger.debug("ApkInstallHelper", "installApk: filepath = " + filepath);
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
                install.setDataAndType(Uri.fromFile(new File(filepath)),
                        "application/vnd.android.package-archive");
            } else {
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                install.setDataAndType(FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".fileprovider",
                        new File(filepath)),
                        "application/vnd.android.package-archive");
            }
            install.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            activity.startActivityForResult(install, requestCode);
        } catch (Exception e) {
            Logger.debug("ApkInstallHelper", "installApk: 安装失败");
            e.printStackTrace();
        }
    }

    /**
     * Returns true exactly when PackageManager resolves the package; a null context or empty name
     * returns false without a lookup, and the GET_SIGNATURES flag does not change the outcome.
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        try {
            if (context == null || TextUtils.isEmpty(packageName))
                return false;
            else {
                final PackageManager packageManager = context.getPackageManager();
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                return true;
            }
        } catch (final PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    /**
     * Presence is recorded synchronously before the installer can change it, and hashing is pushed
     * to an IO thread. If the APK file is missing, the MD5 and length keep the values from the
     * previous request.
     */
    private void recordPreInstallState(final PackageTarget packageTarget, final String apkFilePath) {
        if (packageTarget == null) {
            return;
        }

        wasInstalledBefore = isPackageInstalled(AppBase.getContext(), packageTarget.getPackageName());
        final File file = new File(apkFilePath);
        if (!file.exists()) {
            return;
        }

        Observable.fromCallable(() -> checkBeforeInstall(packageTarget, file)).subscribeOn(Schedulers.io()).subscribe(ignored -> { }, Throwable::printStackTrace);
    }

    /**
     * When the package is not installed, getSourceDir returns "" and new File("") does not exist,
     * so preInstallApkLength is left unchanged. The MD5 is taken from the downloaded file, not the
     * installed APK, so verifyInstallation can test whether the installed APK now equals the
     * download.
     */
    private Boolean checkBeforeInstall(PackageTarget target, File file) throws Exception {
        File installedApk = new File(getSourceDir(target.getPackageName()));
        if (installedApk.exists()) {
            preInstallApkLength = installedApk.length();
        }
        Logger.debug("ApkInstallHelper", "checkBeforeInstall: mInstalledApkLength = " + preInstallApkLength);
        long startTs = System.currentTimeMillis();
        String md5 = computeMd5(file);
        Logger.debug("ApkInstallHelper", "checkBeforeInstall: md5 = " + md5 + ", cost = " + (System.currentTimeMillis() - startTs));
        preInstallMd5 = md5;
        return Boolean.TRUE;
    }

    /**
     * Treats the install as successful in three cases, checked in order: the package was absent
     * before and is present now; the installed APK's length differs from the snapshot; or its MD5
     * equals the download's MD5. For example, an update replacing a 30 MB APK with a 32 MB one
     * succeeds at the length check without hashing. A missing installed APK returns false.
     */
    private Boolean verifyInstallation() throws Exception {
        if (!wasInstalledBefore) {
            if (isPackageInstalled(AppBase.getContext(), pendingTarget.getPackageName())) {
                Logger.debug("ApkInstallHelper", "checkInstallResult: 安装前没有包，安装后有包 -> 安装成功 ");
                return Boolean.TRUE;
            }
        }

        File file = new File(getSourceDir(pendingTarget.getPackageName()));
        if (!file.exists()) {
            return Boolean.FALSE;
        }

        if (file.length() != preInstallApkLength) {
            Logger.debug("ApkInstallHelper", "checkInstallResult: 安装前后包体大小变了 -> 安装成功 ");
            return Boolean.TRUE;
        }

        String md5 = computeMd5(file);
        if (TextUtils.equals(md5, preInstallMd5)) {
            Logger.debug("ApkInstallHelper", "checkInstallResult: 安装前后包体md5对应上 -> 安装成功 ");
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Run only after a RESULT_OK, to remove the downloaded APK recorded in apkPath.
     */
    private Boolean cleanupApk() throws Exception {
        FileUtils.deleteFile(new File(apkPath));
        return Boolean.TRUE;
    }

    /**
     * Reads the file in chunks of 2 << 20 = 2,097,152 bytes so a large APK is never held in memory
     * whole. BigInteger.toString(16) drops leading zeros, so a digest beginning with byte 0x0a
     * yields 31 hex characters and gains one '0' in front. Any failure, such as a missing file, is
     * rethrown as RuntimeException after the file is closed.
     */
    public static String computeMd5(File file) {
        final int CHUNKED_SIZE = 2 << 20;
        Exception exception;
        RandomAccessFile fIn = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            fIn = new RandomAccessFile(file, "r");
            byte[] buffer = new byte[CHUNKED_SIZE];
            int len;
            while ((len = fIn.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            StringBuilder builder = new StringBuilder(bigInt.toString(16));

            // Now we need to zero pad it if you actually want the full 32 chars.
            while (builder.length() < 32) {
                builder.insert(0, '0');
            }
            return builder.toString();
        } catch (Exception ex) {
            exception = ex;
        } finally {
            closeQuietly(fIn);
        }
        // Reached only when the try block threw, since the success path returns; the finally block
        // has already closed the file.
        throw new RuntimeException(exception);
    }

    /**
     * Close failures are swallowed so they cannot replace the computed digest or the original
     * exception.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Opens this app's page for allowing installs from unknown sources; the activity receives the
     * return under request code 0xf021.
     */
    private void openInstallSourceSettings(Activity activity) {
        try {
            Logger.debug("ApkInstallHelper", "startInstallPermissionSettingActivity: 跳转到设置-允许安装未知来源-页面");
            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri), 0xf021);
        } catch (Exception e) {
            Logger.debug("ApkInstallHelper", "startInstallPermissionSettingActivity: 跳转到设置-允许安装未知来源-页面失败");
            e.printStackTrace();
        }
    }

    /**
     * Fallback for when no installer result reached onInstallResult. It skips if no request was
     * started, the request was already handled, or no target was stored because neither the
     * installer nor settings was opened. Verification runs through the IO transformer, and only a
     * true result is forwarded as RESULT_OK; false reports nothing.
     */
    public void checkPendingInstall() {
        if (requestId == null) {
            return;
        }

        final Boolean requestHandled = handledRequests.get(requestId);
        if (requestHandled != null) {
            return;
        }

        if (pendingTarget == null) {
            return;
        }

        Observable.fromCallable(this::verifyInstallation).compose(RxSchedulers.<Boolean>getIoTransformer()).subscribe(new DisposableObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dispose();
            }

            @Override
            public void onComplete() {
                dispose();
            }

            @Override
            public void onNext(Boolean success) {
                // If the activity is gone the result is dropped without marking the request
                // handled, so a later call can still report it.
                final Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                if (success) {
                    int resultCode = Activity.RESULT_OK;
                    onInstallResult(activity, resultCode);
                }
            }
        });
    }

    /**
     * 获取apk安装包路径方法
     */
    public String getSourceDir(String packageName) {
        // Returns the installed APK path. It returns "" for an empty name, an unknown package or
        // missing info, and callers turn "" into a File that does not exist.
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageManager packageManager = AppBase.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (appInfo != null) {
                    return appInfo.sourceDir;
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public void onInstallResult(Activity activity, int resultCode) {
        // A cancel returns before marking the request handled, so checkPendingInstall can still
        // detect an install that happened anyway.
        if (Activity.RESULT_CANCELED == resultCode) {
            return;
        }
        if (requestId != null) {
            final Boolean requestHandled = handledRequests.get(requestId);
            if (requestHandled != null) {
                return;
            }
        }

        // Code 1 shows the failure toast, RESULT_OK shows success and deletes the download in the
        // background, and any other code only marks the request handled.
        if (resultCode == 1) {
            MainThreadToast.show(activity, "安装失败，请检查存储空间或重新下载");
        } else if (resultCode == Activity.RESULT_OK) {
            MainThreadToast.show(activity, "安装成功");
            Observable.fromCallable(this::cleanupApk).subscribeOn(Schedulers.io()).subscribe();
        }
        handledRequests.put(requestId, Boolean.TRUE);
    }

    /**
     * If install permission is now granted and a path was stored, restarts the whole flow with the
     * saved path and target, which also creates a new request id and a new snapshot.
     */
    public void resumeInstallIfPermitted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !TextUtils.isEmpty(apkPath)
                && activity.getPackageManager().canRequestPackageInstalls()) {
            requestPermissionAndInstall(activity, apkPath, pendingTarget);
        }
    }

    public void requestPermissionAndInstall(final Activity activity, final String apkFilePath, final
    PackageTarget target) {
        // Activities that extend none of the three base classes are rejected silently, before any
        // state changes.
        if (!(activity instanceof BaseActivity) && !(activity instanceof BaseFragmentActivity) && !(activity instanceof BaseToolbarActivity)) {
            return;
        }

        requestId = UUID.randomUUID().toString();
        activityRef = new WeakReference<>(activity);

        // The snapshot starts before the file check, so a missing file still updates
        // wasInstalledBefore.
        recordPreInstallState(target, apkFilePath);

        if (!FileUtils.fileExists(apkFilePath)) {
            Logger.debug("ApkInstallHelper", "requestPermissionAndInstall: 文件不存在");
            MainThreadToast.show(activity, "安装失败，请检查存储空间或重新下载");
            return;
        }

        // Below Android 8, or once permission is held, the installer starts at once with request
        // code 0xf022.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            // In the background the settings page opens directly. In the foreground a dialog asks
            // first, and only its right-hand "去授权" action stores the path and target; cancelling
            // leaves the previous request's values in place.
            if (!AppLifecycleManager.getInstance().isInForeground()) {
                Logger.debug("ApkInstallHelper", "requestPermissionAndInstall: 应用在后台，直接跳转授权页面");
                apkPath = apkFilePath;
                pendingTarget = target;
                openInstallSourceSettings(activity);
            } else {
                CommonDialog dialog = CommonDialog.newInstance("权限申请",
                        "手机将军令需要获得允许安装未知来源应用权限，用于为你安装和更新应用",
                        "取消",
                        "去授权");
                dialog.setListener(new CommonDialog.EmptyActionListener() {
                    @Override
                    public void onRightAction() {
                        apkPath = apkFilePath;
                        pendingTarget = target;
                        openInstallSourceSettings(activity);
                    }
                });
                dialog.show(activity.getFragmentManager(), "RequestInstallPermissionDialog");
            }
        } else {
            Logger.debug("ApkInstallHelper", "requestPermissionAndInstall: 不需要安装权限");
            apkPath = apkFilePath;
            pendingTarget = target;
            installApk(activity, apkFilePath, 0xf022);
        }
    }
}
