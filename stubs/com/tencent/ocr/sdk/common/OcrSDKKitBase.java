// Stand-in for the Tencent OCR SDK's scan driver (no registry serves it): it runs a two-sided scan
// (the core's process state: 1 the front, 2 the back) on the camera page (the SDK's BaseFragment, to which
// it hands the page's tips, dialogs and closing) and posts the SDK's timers. The camera page is opened by
// the SDK's core, which is not here, and a camera is a device, and none is here: a scan it is asked to
// start ends as failed ("OcrSdk.InnerOcrError") through its listener, so the caller goes on to its
// failure handling.
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ocr.sdk.fragment.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OcrSDKKitBase {
    private static final OcrSDKKitBase INSTANCE = new OcrSDKKitBase();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OcrSdkCore core = OcrSdkCore.Holder.instance;
    private WeakReference<Activity> activity;

    public static OcrSDKKitBase getInstance() {
        return INSTANCE;
    }

    private BaseFragment fragment() {
        Object f = core.fragmentRef != null ? core.fragmentRef.get() : null;
        return f instanceof BaseFragment ? (BaseFragment) f : null;
    }

    public void startDoubleSideOcr(Activity activity, DoubleSideConfig config, CustomConfigUi configUi, boolean showDialog,
                                   ISDKDoubleSideListener listener) {
        this.activity = new WeakReference<>(activity);
        core.doubleSideConfig = config;
        core.doubleSideListener = listener;
        core.customConfigUi = configUi;
        core.currentOcrType = config.getFirstType();
        core.setProcessState(1);
        onDoubleSideError("OcrSdk.InnerOcrError", "no camera");
    }

    public void onDoubleSideError(String errorCode, String errorMsg) {
        ISDKDoubleSideListener listener = core.doubleSideListener;
        core.doubleSideListener = null;
        if (listener != null) {
            Map<String, String> params = new HashMap<>();
            params.put("onFailErrorCode", errorCode);
            params.put("onFailErrorMsg", errorMsg);
            listener.onProcessFailed(params);
        }
    }

    public int getCurrentDoubleState() {
        return core.getProcessState();
    }

    public Activity getCurrentActivity() {
        BaseFragment f = fragment();
        return f != null ? f.getActivity() : activity != null ? activity.get() : null;
    }

    public void ocrProcessModeToNextStepOnlyUI() {
        if (fragment() != null) {
            fragment().ocrProcessModeToNextStepOnlyUI();
        } else {
            core.setProcessState(2);
        }
    }

    public void realResetEngine() {
        if (fragment() != null) {
            fragment().realResetEngineAndChangeBack();
        }
    }

    public void updateTipsTxtAndColor(String tips, boolean show, int color) {
        if (fragment() != null) {
            fragment().updateTipsTxtAndColor(tips, show, color);
        }
    }

    public void showWaitingDialog() {
        if (fragment() != null) {
            fragment().showLoadingDialog();
        }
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
        if (fragment() != null) {
            fragment().closeAllUi();
        }
        handler.removeCallbacksAndMessages(null);
        core.doubleSideListener = null;
        core.setProcessState(0);
        activity = null;
    }
}
