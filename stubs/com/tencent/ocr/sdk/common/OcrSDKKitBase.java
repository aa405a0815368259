// Stand-in for the Tencent OCR SDK's scan driver (no registry serves it): it runs a two-sided scan
// (state 1 the front, 2 the back) on the camera page and posts the SDK's dialogs and timers. The camera
// and the YouTu engine are devices, and none is here: a scan it is asked to start ends as failed
// ("OcrSdk.InnerOcrError") through its listener, so the caller goes on to its failure handling; the page's
// tip text and engine resets have nothing to drive.
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OcrSDKKitBase {
    private static final OcrSDKKitBase INSTANCE = new OcrSDKKitBase();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activity;
    private ISDKDoubleSideListener doubleSideListener;
    private int doubleState;

    public static OcrSDKKitBase getInstance() {
        return INSTANCE;
    }

    public void startDoubleSideOcr(Activity activity, DoubleSideConfig config, CustomConfigUi configUi, boolean showDialog,
                                   ISDKDoubleSideListener listener) {
        this.activity = new WeakReference<>(activity);
        doubleSideListener = listener;
        doubleState = 1;
        onDoubleSideError("OcrSdk.InnerOcrError", "no camera");
    }

    public void onDoubleSideError(String errorCode, String errorMsg) {
        ISDKDoubleSideListener listener = doubleSideListener;
        doubleSideListener = null;
        if (listener != null) {
            Map<String, String> params = new HashMap<>();
            params.put("onFailErrorCode", errorCode);
            params.put("onFailErrorMsg", errorMsg);
            listener.onProcessFailed(params);
        }
    }

    public int getCurrentDoubleState() {
        return doubleState;
    }

    public Activity getCurrentActivity() {
        return activity != null ? activity.get() : null;
    }

    public void ocrProcessModeToNextStepOnlyUI() {
        doubleState = 2;
    }

    public void realResetEngine() {
    }

    public void updateTipsTxtAndColor(String tips, boolean show, int color) {
    }

    public void postEventRunnable(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void showDialogInMainThread(final Dialog dialog) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity current = getCurrentActivity();
                if (dialog != null && current != null && !current.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    public void localDialogDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void closeAllUi() {
        handler.removeCallbacksAndMessages(null);
        doubleSideListener = null;
        doubleState = 0;
        activity = null;
    }
}
