/*
 * Every SDK page passes through onCreate here: orientation lock, registration with
 * FrameworkActivityManager, a data-lost check that finishes the page, then the subclass's
 * onCreateSdkActivity. It tracks visibility in isBackground. It runs permission requests whose
 * results go to onSDKPermissionGranted or onSDKPermissionDenied, and on to an H5 delegate when the
 * request code matches. It can also swallow touches until a gesture ends.
 */
package com.netease.epay.sdk.base.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.simpleimpl.SdkH5cPermissionDelegate;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The base of the SDK's pages: it joins the SDK's page stack, locks the orientation when asked and asks
 * for permissions.
 */
public abstract class SdkActivity extends FragmentActivity {
    /** The page is not seen (stopped): it shows no dialog. */
    protected boolean isBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lock applies when either the page or UiUtil asks for it, and
        // shouldUnlockScreenOrientation overrides both; the orientation is requested before
        // super.onCreate.
        if ((shouldLockScreenOrientation() || UiUtil.shouldLockScreenOrientation(this)) && !shouldUnlockScreenOrientation()) {
            UiUtil.setRequestedOrientation(this);
        }
        super.onCreate(savedInstanceState);
        LogUtil.v("ActivityLifecycle", "onCreate %s", this);
        // The page is pushed before the data-lost check, so one that finishes at once is still
        // registered and onDestroy removes it again.
        FrameworkActivityManager.getInstance().pushActivity(this);
        // After the process was restarted the SDK's data is gone: the page cannot go on.
        if (checkBasicDataLost()) {
            // onCreateSdkActivity is skipped, so subclass setup never runs on lost data.
            finish();
            return;
        }
        onCreateSdkActivity(savedInstanceState);
    }

    protected abstract void onCreateSdkActivity(Bundle savedInstanceState);

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared here and set in onStop, so it is true between onStop and the next onStart.
        isBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isBackground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed after super.onDestroy, matching the push in onCreate.
        FrameworkActivityManager.getInstance().removeActivity(this);
    }

    /**
     * A page that can run without the router's data overrides this to return false.
     */
    protected boolean checkBasicDataLost() {
        return ControllerRouter.isDataLost();
    }

    protected boolean isTransparentStatusBar() {
        return false;
    }

    protected boolean shouldLockScreenOrientation() {
        return false;
    }

    protected boolean shouldUnlockScreenOrientation() {
        return false;
    }

    protected boolean isLandScape() {
        return UiUtil.isLandScape(this);
    }

    /**
     * In landscape a dialog of the page is as wide as the screen is high (portrait width).
     */
    public void adjustLandLayout(Window window) {
        if (window == null || !isLandScape()) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The smaller display side is the portrait width: a 2400x1080 landscape display gives
        // 1080.
        lp.width = Math.min(metrics.widthPixels, metrics.heightPixels);
        window.setAttributes(lp);
    }

    /**
     * Focuses the view and, after it is laid out, shows the soft keyboard (not in landscape).
     */
    protected void forceShowKeyboard(final View view) {
        // Runs after 100 ms; in landscape the view gets focus but no keyboard.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                if (!isLandScape()) {
                    LogicUtil.showSoftInput(view, true);
                }
            }
        }, 100L);
    }

    /**
     * The title bar's back button.
     */
    public void back(View v) {
        // Goes through onBackPressed so that subclass back handling, such as
        // FragmentLayoutActivity's, applies.
        onBackPressed();
    }

    private SdkH5cPermissionDelegate h5cPermissionDelegate;

    /**
     * Asks for the permissions for an H5 page: the delegate hears the answer.
     */
    public void requestSDKPermission(int requestCode, SdkH5cPermissionDelegate delegate, String... permissions) {
        // The delegate is kept beyond this request until the next call replaces it; results with
        // another request code are not passed to it.
        h5cPermissionDelegate = delegate;
        requestSDKPermission(requestCode, permissions);
    }

    public void requestSDKPermission(int requestCode, String... permissions) {
        // If any permission is missing, all of them are requested again together. Only when every
        // one is already granted does the grant callback run at once, with no system dialog.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        onSDKPermissionGranted(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array comes from an interrupted request and counts as canceled, not
        // denied.
        if (permissions.length == 0) {
            onSDKPermissionCanceled();
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // The first permission not granted stops the loop, and a shorter grantResults array
            // counts as denied. The message is the delegate's warning when set, else that
            // permission's name, such as android.permission.CAMERA.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                onSDKPermissionDenied(requestCode, getPermissionWarmingInfo() != null ? getPermissionWarmingInfo() : permissions[i]);
                return;
            }
        }
        onSDKPermissionGranted(requestCode);
    }

    protected void onSDKPermissionGranted(int requestCode) {
        // A subclass that overrides these should call super so the H5 delegate is still told.
        if (h5cPermissionDelegate != null && h5cPermissionDelegate.getRequestCode() == requestCode) {
            h5cPermissionDelegate.onSDKPermissionGranted(requestCode);
        }
    }

    protected void onSDKPermissionDenied(int requestCode, String msg) {
        if (h5cPermissionDelegate != null && h5cPermissionDelegate.getRequestCode() == requestCode) {
            h5cPermissionDelegate.onSDKPermissionDenied(requestCode, msg);
        }
    }

    protected void onSDKPermissionCanceled() {
    }

    protected String getPermissionWarmingInfo() {
        // A null or empty warning counts as none.
        if (h5cPermissionDelegate != null && !TextUtils.isEmpty(h5cPermissionDelegate.getPermissionOpenWarming())) {
            return h5cPermissionDelegate.getPermissionOpenWarming();
        }
        return null;
    }

    /**
     * The texts a page gives for its permission explanation (description, left and right button);
     * null: none.
     */
    protected String getSDKPermissionDesc(String pmsDes) {
        // This default ignores pmsDes and returns no text.
        return null;
    }

    protected String getSDKPermissionDescLeftBtn() {
        return null;
    }

    protected String getSDKPermissionDescRightBtn() {
        return null;
    }

    private boolean touchEventIntercepted;

    /**
     * The page takes no touch until the gesture under way ends (a dialog over it is being swapped).
     */
    public void setTouchEventIntercepted() {
        touchEventIntercepted = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEventIntercepted) {
            int action = ev.getActionMasked();
            // Every event of the current gesture is consumed, including the final up or cancel.
            // The flag clears on that last event, so the next gesture is delivered normally.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchEventIntercepted = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
