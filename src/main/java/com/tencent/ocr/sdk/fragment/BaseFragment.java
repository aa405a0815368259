/*
 * Drives a camera-based card capture screen for the OCR SDK and hands the chosen image either to a
 * double-sided capture listener or to the network send path. Frames come from CameraHolder into
 * onFrameData, are transformed by the subclass and pushed into the detection framework. An image
 * can arrive in three ways: auto-detection, a one-shot photo via onOneShotPreview, or an album
 * pick routed through the clip page. Each then goes through reviewBestImage, an optional confirm
 * dialog, and sendImageResult. Shared state lives in the static OcrSdkCore instance (config,
 * callbacks, process state 1 for the first side and 2 for the second) and in volatile flags here
 * that stop frames while dialogs or clipping are active. The camera only starts once onStart
 * attaches the surface listener and startPreview confirms permission, and detection is initialised
 * only after the preview succeeds.
 */
package com.tencent.ocr.sdk.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.callback.CameraEventListener;
import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoEventListener;
import com.tencent.could.component.common.ai.clipphoto.ClipPhotoHolder;
import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.utils.GZipUtils;
import com.tencent.could.component.common.ai.utils.ImageCompressUtils;
import com.tencent.ocr.sdk.activity.PermissionsHandler;
import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.clip.ClipImageHolder;
import com.tencent.ocr.sdk.clip.ClipImageListener;
import com.tencent.ocr.sdk.clip.OcrUtils;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DouSideStateEntity;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.OcrCallback;
import com.tencent.ocr.sdk.common.OcrEventListener;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrSdkCore;
import com.tencent.ocr.sdk.common.OcrStartupConfig;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkMode;
import com.tencent.ocr.sdk.component.BestImageConfirmView;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.component.OcrDetectTipsView;
import com.tencent.ocr.sdk.component.PermissionDialog;
import com.tencent.ocr.sdk.component.ProgressDialog;
import com.tencent.ocr.sdk.component.RemindDialog;
import com.tencent.ocr.sdk.helper.OcrProcessModeHelper;
import com.tencent.ocr.sdk.helper.TimeoutExitRunnable;
import com.tencent.ocr.sdk.holder.CameraSurfaceListener;
import com.tencent.ocr.sdk.holder.GameLockApi;
import com.tencent.ocr.sdk.holder.OneShotEventTask;
import com.tencent.ocr.sdk.holder.YouTuSdkListener;
import com.tencent.ocr.sdk.manager.ProcessListener;
import com.tencent.ocr.sdk.utils.FrameDataHolder;
import com.tencent.ocr.sdk.utils.LoadingParam;
import com.tencent.ocr.sdk.utils.SdkLog;
import com.tencent.youtu.sdkkitframework.pub.framework.YtFSMBaseState;
import com.tencent.youtu.sdkkitframework.pub.framework.k_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must assign textureView, maskView and the buttons inside setFragmentView, because
 * onViewCreated calls bindButtonListeners right after it and that method dereferences flashButton,
 * albumButton, takePictureButton and maskView directly. Subclasses also supply the camera config,
 * the frame transformation, the status bar colour and the activity listener binding.
 */
public abstract class BaseFragment extends Fragment {

    // 相机、动态权限
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Created lazily in onViewCreated and given a logging listener there; restartDetect on it is
     * how detection resumes after a timeout, a dialog or a mode switch, and onDestroy clears its
     * listener and state callback.
     */
    public GameLockApi youTuSdkHolder;
    public CameraSurfaceListener cameraSurfaceListener;
    public PermissionDialog permissionDialog;
    public Dialog bestImageDialog;
    public Dialog doubleSideDialog;
    /**
     * True from the clip page's showLoading until cancel, error or realResetEngineAndChangeBack;
     * while set, onFrameData drops every frame and onResume returns before resuming detection.
     */
    public volatile boolean showingClipWait = false;
    /**
     * Set by reviewBestImage together with cameraClosedForDialog while the best-image dialog is
     * up, and cleared by retake or a confirmed side switch; onFrameData ignores frames while it is
     * true.
     */
    public volatile boolean doubleSideChanging = false;
    /**
     * Only built by showLoadingDialogs when the core uses asynchronous networking; otherwise it
     * stays null and the update methods below do nothing.
     */
    public ProgressDialog waitingProgressDialog;
    /**
     * Stored by startPreview so that onCameraOpenedUi, which runs later on the UI thread, can
     * start the preview on this texture.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * Created on the first album click and reused after that; onActivityResult forwards picker
     * results to it and onDestroy releases it.
     */
    public ClipPhotoHolder clipPhotoHolder;

    /**
     * Raised by onAutoDetectTimeout so that frames stop until resumeAutoDetect, switchToManualMode
     * or a one-shot photo clears it.
     */
    public volatile boolean autoDetectTimeout = false;
    // 关闭相机的时候保护一下不让开相机了
    public volatile boolean cameraClosedForDialog = false;

    /**
     * Starts as the txy_blue resource colour in onViewCreated and is replaced only when the custom
     * UI gives a colour other than -2.
     */
    public int cardFrameColor;
    /**
     * Drawable ids that changeFlashMode puts on the flash button; onViewCreated replaces both only
     * when the custom UI supplies on and off icons.
     */
    public int lightOnResId;
    public int lightOffResId;
    /**
     * Set at the end of initYouTuSdkFramework so a second call returns early; onResume and onPause
     * touch detection only once it is true.
     */
    public boolean youTuInitialized = false;

    /**
     * Flipped after each successful setParameters in changeFlashMode; onFlashClick reads it to
     * decide whether the next tap turns the light on or off.
     */
    public boolean flashOn = false;

    /**
     * Capture mode from the SDK config, 2 when there is none. 0 shows the shutter button and
     * forces manual mode once the camera opens. 1 makes a timeout go to handleAutoModeTimeout. 2
     * makes a timeout show the change-mode dialog.
     */
    public int modeType;
    /**
     * Makes the first onResume skip reopening the camera, because on first entry the preview path
     * (startPreview, then onPermissionGranted) opens it.
     */
    public boolean firstResume = true;
    /**
     * 面板信息展示
     */
    public LayoutInflater layoutInflater;
    /**
     * Container that setView inflates layouts into; findViewByXmlId searches only inside it, so it
     * must exist, as set by onCreateView, before either is used.
     */
    public LinearLayout contentLayout;

    /**
     * 更换模式的弹框
     */
    public Dialog changeModeDialog;

    /**
     * Created lazily by initCameraHolder; null until permission is granted, so most camera helpers
     * below check it before use.
     */
    public CameraHolder cameraHolder;
    /**
     * Once true, onFrameData drops all frames and resumeAutoDetect does nothing, so only the
     * shutter button can produce an image.
     */
    public volatile boolean manualMode = false;
    /**
     * While true, onFrameData drops frames; the autofocus success callback clears it after one
     * second, and focus error codes 4 to 6 clear it at once.
     */
    public volatile boolean focusing = false;
    /**
     * Mask View
     */
    public CameraMaskView maskView;
    /**
     * 加载框
     */
    public Dialog loadingDialog;
    /**
     * Assigned by the subclass in setFragmentView; the rest of the class reads them in place and
     * never sets them.
     */
    public TextureView textureView;
    public ImageButton takePictureButton;
    public ImageButton flashButton;
    public OcrDetectTipsView tipsView;
    public ImageButton albumButton;
    public ImageView backButton;

    /**
     * Static so it can be passed as a method reference. It only logs: the process state has
     * already moved to 2 before the dialog is shown, so cancelling does not put it back.
     */
    public static void onDoubleSideDialogCancel(View view) {
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", "changeDoubleSideDialog cancel! ");
        }
    }

    /**
     * Confirm handler for the side-switch dialog. The camera is reopened only when reviewBestImage
     * closed it (both flags set). Both flags are cleared first, because openCameraIfAllowed
     * refuses to open while cameraClosedForDialog is still true.
     */
    private void onDoubleSideConfirmed(View view) {
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", "changeDoubleSideDialog ok! ");
        }
        if (cameraClosedForDialog && doubleSideChanging) {
            cameraClosedForDialog = false;
            doubleSideChanging = false;
            initCameraHolder();
            openCameraIfAllowed();
        }
        // Runs in every case so the mask switches to the second side's type, the dialog is
        // dismissed and detection resumes after 500 ms.
        realResetEngineAndChangeBack();
    }

    /**
     * Retake from the best-image dialog: the flags are cleared before initCameraHolder and
     * openCameraIfAllowed for the same reason as on confirm, then the mask is reset and detection
     * restarts with the current type.
     */
    private void onBestImageRetake(View view) {
        doubleSideChanging = false;
        cameraClosedForDialog = false;
        localDialogDismiss(bestImageDialog);
        initCameraHolder();
        openCameraIfAllowed();
        realResetEngineAndChangeBack();
    }

    /**
     * Accepting the shown image dismisses the dialog and sends the same base64 that was displayed;
     * callSendNetWork then decides whether the camera stays closed.
     */
    private void onBestImageConfirm(String imageBase64, View view) {
        localDialogDismiss(bestImageDialog);
        callSendNetWork(imageBase64);
    }

    /**
     * Turns the torch off before leaving for the picker. It then wires the picker's outcome:
     * success goes through handleImage to the clip page, and cancel resumes auto-detection. It
     * reports a TimeoutStatus "stop" event to the event listener before the album opens.
     */
    private void onAlbumClick(View view) {
        // 先关闭闪光灯
        changeFlashMode(flashButton, false);
        if (clipPhotoHolder == null) {
            clipPhotoHolder = new ClipPhotoHolder();
        }
        clipPhotoHolder.setClipPhotoEventListener(new ClipPhotoEventListener() {
            @Override
            public void onSuccess(String imageBase64) {
                handleImage(imageBase64);
            }

            @Override
            public void onCancel() {
                resumeAutoDetect();
            }
        });
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", "eventTimeoutStop!");
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("TimeoutStatus", "stop");
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        OcrEventListener eventListener = ocrSdkCore.eventListener;
        if (eventListener != null) {
            eventListener.onEventParamMap(map);
        }
        if (clipPhotoHolder != null) {
            OcrSDKConfig ocrSDKConfig = ocrSdkCore.ocrSdkConfig;
            // Without an SDK config the album opens with clipping on and the holder's own
            // compression settings.
            if (ocrSDKConfig == null) {
                clipPhotoHolder.startSelectAlbum(getActivity(), true);
            } else {
                // Maps the config's compress level to the holder's integer: ordinal 1 gives 2, and
                // any other ordinal (for example 0) gives 1. onFrameData uses the same mapping for
                // camera frames.
                int conv = ocrSDKConfig.getCompressLevel().ordinal() != 1 ? 1 : 2;
                clipPhotoHolder.setCompressLevel(conv);
                Point realCompressSize = ocrSDKConfig.getMinCompressSize();
                // Falls back to a 516 by 380 minimum compress size when the config gives none.
                if (realCompressSize == null) {
                    realCompressSize = new Point(516, 380);
                }
                clipPhotoHolder.setCompressImageSize(realCompressSize);
                // The picker is asked to clip only when both clip-image and system-clip are
                // enabled; any other combination opens it without clipping, with the configured
                // upper size limit in KB either way.
                if (ocrSDKConfig.isOpenClipImage() && ocrSDKConfig.isUseSystemClip()) {
                    if (sdkLog.enabled) {
                        AiLog.debug("BaseFragment", "sendEventToSelectAlbum with Clip: true");
                    }
                    clipPhotoHolder.startSelectAlbum(getActivity(), true, ocrSDKConfig.getMinCompressUpperLimitKb());
                } else {
                    if (sdkLog.enabled) {
                        AiLog.debug("BaseFragment", "sendEventToSelectAlbum with Clip: false");
                    }
                    clipPhotoHolder.startSelectAlbum(getActivity(), false, ocrSDKConfig.getMinCompressUpperLimitKb());
                }
                // Cases: system clip on gives false; system clip off with clip-image on gives true
                // (only a URI comes back); both off gives false.
                if (ocrSDKConfig.isUseSystemClip()) {
                    clipPhotoHolder.setReturnOnlyUri(false);
                } else if (ocrSDKConfig.isOpenClipImage()) {
                    clipPhotoHolder.setReturnOnlyUri(true);
                } else {
                    clipPhotoHolder.setReturnOnlyUri(false);
                }
            }
        }
    }

    /**
     * The shutter button captures the next preview frame rather than taking a full-resolution
     * picture.
     */
    private void onTakePictureClick(View view) {
        setOneShotPreviewCallback();
    }

    /**
     * Advances a double-sided process from the first side to the second. It acts only when the
     * state is 1 and a double-side config exists. State and current type change before the dialog
     * opens, so the mask refreshed on confirm already shows the second type.
     */
    public void ocrProcessModeToNextStep() {
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        int ocrProcessModeState = ocrSdkCore.getProcessState();
        DoubleSideConfig doubleSideConfig = ocrSdkCore.getDoubleSideConfig();
        if (ocrProcessModeState == 1 && doubleSideConfig != null) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.debug("BaseFragment", "double finish first");
            }
            ocrSdkCore.setProcessState(2);
            ocrSdkCore.currentOcrType = (doubleSideConfig.getSecondType());
            showChangeDoubleSideDialog();
        } else {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.debug("BaseFragment", "doubleSideConfig is null or state is not CURRENT_FIRST_STATE");
            }
        }
    }

    /**
     * Same state change as ocrProcessModeToNextStep but without checking the current state and
     * without a dialog; the mask is redrawn on the UI thread so it shows the second type.
     */
    public void ocrProcessModeToNextStepOnlyUI() {
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        DoubleSideConfig doubleSideConfig = ocrSdkCore.getDoubleSideConfig();
        if (doubleSideConfig != null) {
            ocrSdkCore.currentOcrType = (doubleSideConfig.getSecondType());
            ocrSdkCore.setProcessState(2);
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::refreshMaskView);
        }
    }

    /**
     * 双面的第二面开始
     */
    public void showChangeDoubleSideDialog() {
        // Shows the dialog that asks the user to turn to the second side, or skips it when the
        // config disables it. In the skip case realResetEngineAndChangeBack switches the mask and
        // resumes detection directly.
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        DoubleSideConfig doubleSideConfig = ocrSdkCore.getDoubleSideConfig();
        if (doubleSideConfig == null || doubleSideConfig.isShowDialog()) {
            boolean needChangePort = false;
            CustomConfigUi customConfigUi = ocrSdkCore.customConfigUi;
            if (customConfigUi != null) {
                needChangePort = customConfigUi.isLandscape();
            }
            // Strings come from the SDK resource context when one is set, otherwise from the
            // activity's base context.
            Context context = ocrSdkCore.getResContext();
            if (context == null) {
                context = getActivity().getBaseContext();
            }
            // The dialog is built once and reused. Its message is picked by name from the first
            // type's ordinal: for ordinal 3 it looks up txy_doubule_side_dialog_title_3. If no
            // such string exists (id 0), the generic title stays in place; a found string is
            // parsed as HTML, in legacy mode on N and later.
            if (doubleSideDialog == null) {
                Spanned spannedMsgString = new SpannedString(context.getString(R.string.txy_doubule_side_dialog_title));
                String doubleSideDetailDialogMsgTag = String.format("txy_doubule_side_dialog_title_%d", ocrSdkCore.getDoubleSideConfig().getFirstType().ordinal());
                int resIdDoubleSideTitle = context.getResources().getIdentifier(doubleSideDetailDialogMsgTag, "string", context.getPackageName());
                if (resIdDoubleSideTitle != 0) {
                    String doubleSideDialogMsg = context.getString(resIdDoubleSideTitle);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        spannedMsgString = Html.fromHtml(doubleSideDialogMsg, Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        spannedMsgString = Html.fromHtml(doubleSideDialogMsg);
                    }
                }
                // The flags after the orientation flag and the two handlers are passed to the
                // shared dialog helper as given; cancel only logs, and OK triggers the camera
                // reopen and the mask reset.
                doubleSideDialog = OcrUtils.createCommonDialogWithSpan(
                        getActivity(), spannedMsgString,
                        context.getString(R.string.txy_doubule_side_dialog_title_info),
                        context.getString(R.string.txy_ocr_cancel), context.getString(R.string.txy_ocr_ok),
                        needChangePort, true, true,
                        BaseFragment::onDoubleSideDialogCancel, this::onDoubleSideConfirmed);
            }
            doubleSideDialog.show();
        } else {
            realResetEngineAndChangeBack();
        }
    }

    /**
     * Central dispatch for a final image. It optionally gzips the base64 text and re-encodes it. A
     * double-side config then sends the image to the side-switch or double-side listener flow and
     * returns early. Without one it shows the waiting dialog and sends the image through the
     * result callback's outer object.
     */
    public void sendImageResult(final String imageBase64) {
        String newImageBase64 = imageBase64;
        boolean isOpenGzip = OcrSdkCore.ConfigHolder.instance.ocrSdkConfig.isOpenGzip();
        // With gzip on, the base64 string itself is compressed and the bytes re-encoded as base64
        // without line breaks; any exception turns the payload into an empty string.
        if (isOpenGzip) {
            try {
                Log.e("BaseFragment", "do changeImageBase64!");
                byte[] newData = GZipUtils.compress(imageBase64);
                newImageBase64 = Base64.encodeToString(newData, Base64.NO_WRAP);
            } catch (Exception ex) {
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.error("BaseFragment", "");
                }
                newImageBase64 = "";
            }
        }
        // An empty payload, such as one from a failed gzip, reports InnerOcrError, which also
        // resets the core state.
        if (TextUtils.isEmpty(newImageBase64)) {
            notifyError("OcrSdk.InnerOcrError", "base64 image error!");
        }
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        if (ocrSdkCore.getDoubleSideConfig() != null) {
            DoubleSideConfig doubleSideConfig = ocrSdkCore.getDoubleSideConfig();
            // Token mode delivers each side right away under its own key: state 1 fills
            // onSuccessFirstImage and state 2 fills onSuccessSecondImage. State 0 reports a
            // double-side error instead of calling the listener.
            if (doubleSideConfig.isOcrTokenMode()) {
                ISDKDoubleSideListener doubleSideListener = ocrSdkCore.doubleSideListener;
                if (doubleSideListener != null) {
                    HashMap<String, String> resultMap = new HashMap<>();

                    int ocrProcessModeState = ocrSdkCore.getProcessState();
                    if (ocrProcessModeState == 1) {
                        resultMap.put("onSuccessFirstImage", newImageBase64);
                    }
                    if (ocrProcessModeState == 2) {
                        resultMap.put("onSuccessSecondImage", newImageBase64);
                    }
                    if (ocrProcessModeState == 0) {
                        OcrSDKKitBase.getInstance().onDoubleSideError("OcrSdk.InnerOcrError", "double side state error!");
                    } else {
                        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                        if (sdkLog.enabled) {
                            AiLog.debug("BaseFragment", "double side success in OCR mode!");
                        }
                        doubleSideListener.onProcessSucceed(resultMap);
                    }
                } else {
                    SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                    if (sdkLog.enabled) {
                        AiLog.error("BaseFragment", "doubleSideListener is null");
                    }
                }


            } else {
                // Without token mode the first side only stores its image in the shared entity,
                // moves to state 2 with the second type, and asks the user to turn the card.
                // Nothing is sent yet.
                int ocrProcessModeState = ocrSdkCore.getProcessState();
                if (ocrProcessModeState == 1) {
                    SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                    if (sdkLog.enabled) {
                        AiLog.debug("BaseFragment", "double finish first");
                    }
                    DouSideStateEntity douSideStateEntity = ocrSdkCore.douSideStateEntity;
                    if (douSideStateEntity != null) {
                        douSideStateEntity.setBase64Image(newImageBase64);
                    }
                    ocrSdkCore.setProcessState(2);
                    ocrSdkCore.currentOcrType = (doubleSideConfig.getSecondType());
                    showChangeDoubleSideDialog();
                } else {
                    // 双面阶段结束，最后返回base64
                    if (ocrSdkCore.hideUi) {
                        localDialogDismiss(loadingDialog);
                        finishActivity();
                    }
                    // The second side stores its image, then reads both back from the entity by
                    // index 1 and 2 so the listener gets both in one map. Without an entity both
                    // values are empty strings. The core is reset here only when the UI is hidden.
                    if (ocrProcessModeState == 2) {
                        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                        if (sdkLog.enabled) {
                            AiLog.debug("BaseFragment", "double second first");
                        }

                        DouSideStateEntity douSideStateEntity = ocrSdkCore.douSideStateEntity;
                        if (douSideStateEntity != null) {
                            douSideStateEntity.setBase64Image(newImageBase64);
                        }
                        ISDKDoubleSideListener doubleSideListener = ocrSdkCore.doubleSideListener;
                        if (doubleSideListener != null) {
                            HashMap<String, String> resultMap = new HashMap<>();
                            DouSideStateEntity douSideStateEntity2 = ocrSdkCore.douSideStateEntity;
                            if (douSideStateEntity2 != null) {
                                resultMap.put("onSuccessFirstImage", douSideStateEntity2.getBase64Image(1));
                                resultMap.put("onSuccessSecondImage", douSideStateEntity2.getBase64Image(2));
                            } else {
                                resultMap.put("onSuccessFirstImage", "");
                                resultMap.put("onSuccessSecondImage", "");
                            }
                            doubleSideListener.onProcessSucceed(resultMap);
                        }
                        if (ocrSdkCore.hideUi) {
                            ocrSdkCore.resetState();
                        }
                    }

                }
            }
            return;
        } else {
            // Single-sided capture with a hidden UI closes the screen before the network send
            // starts.
            if (ocrSdkCore.hideUi) {
                localDialogDismiss(loadingDialog);
                finishActivity();
            }
        }


        // The result callback is cast to OcrSdkKitCallback and its outer object runs the request,
        // asynchronous or synchronous per the core flag, with an empty second argument. Without a
        // callback the activity just finishes. The core state is reset after either branch.
        OcrCallback callback = ocrSdkCore.resultCallback;
        if (callback != null) {
            OcrSDKKit.OcrSdkKitCallback sdkKitCallback = ((OcrSDKKit.OcrSdkKitCallback) callback);
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("", ("get best image! " + newImageBase64.length()));
            }
            OcrSDKKitBase.getInstance().showWaitingDialog();
            if (ocrSdkCore.isAsyncNetwork) {
                sdkKitCallback.outer.sendAysnNetWork(newImageBase64, "");
            } else {
                sdkKitCallback.outer.sendSyncNetWork(newImageBase64, "");
            }
        } else {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "sendSuccessResultListener resultListener is null");
            }
            finishActivity();
        }
        ocrSdkCore.resetState();
    }

    /**
     * 返回。
     *
     * @param imageBase64 图片Base64
     */
    public final void onImageCaptured(String imageBase64) {
        // The loading dialog is dismissed and the focus animation stopped before dispatch; the
        // size logged afterwards is the byte length of the base64 text, not of the decoded image.
        localDialogDismiss(loadingDialog);
        stopAutoFocusAnimation();
        sendImageResult(imageBase64);
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        String message = "image size:" + imageBase64.getBytes().length;
        if (sdkLog.enabled) {
            AiLog.error("BaseFragment", message);
        }
    }

    /**
     * initCameraHolder has to come before openCameraIfAllowed, because opening needs the holder
     * and its event listener, whose onPreviewSucceed starts detection.
     */
    public final void onPermissionGranted() {
        OcrSDKConfig ocrSDKConfig = OcrSdkCore.ConfigHolder.instance.ocrSdkConfig;
        if (ocrSDKConfig != null) {
            ocrSDKConfig.isShowPrivacyPolicyDialog();
        }
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", "customConfigUi is null or not oversea!");
        }
        initCameraHolder();
        openCameraIfAllowed();
    }

    /**
     * Posted to the UI thread; the retry limit is applied only while the waiting dialog exists and
     * is showing, so calls made before it opens are lost.
     */
    public void updateProgressWaitingMaxRetryTimes(int retry) {
        final int retryF = retry;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitingProgressDialog != null && waitingProgressDialog.isShowing()) {
                    waitingProgressDialog.setMaxRetryTimes(retryF);
                }
            }
        });
    }

    /**
     * Each call advances the waiting bar by the dialog's step and clamps at 100. For example,
     * progress 95 with step 10 becomes 100, and later calls keep it there.
     */
    public void updateProgressWaitingDialogData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitingProgressDialog != null && waitingProgressDialog.isShowing()) {
                    ProgressDialog progressDialog = waitingProgressDialog;
                    progressDialog.progress += progressDialog.step;
                    if (progressDialog.progress > 100) {
                        progressDialog.progress = 100;
                    }
                    ProgressBar progressBar = progressDialog.progressBar;
                    if (progressBar != null) {
                        progressBar.setProgress(progressDialog.progress);
                    }
                }
            }
        });
    }

    /**
     * The new text always replaces the mask's tips. When isChangeColor is set, the same colour
     * goes to both the tips paint and the frame paint, so the frame outline matches the message,
     * and invalidate redraws on the UI thread.
     */
    public void updateTipsTxtAndColor(String tips, boolean isChangeColor, int tipsColor) {
        final String tipsH = tips;
        final boolean isChangeColorF = isChangeColor;
        final int tipsColorF = tipsColor;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraMaskView view = maskView;
                if (view != null) {
                    view.tipsText = tipsH;
                    if (isChangeColorF) {
                        Paint tipsPaint = view.tipsPaint;
                        if (tipsPaint != null) {
                            tipsPaint.setColor(tipsColorF);
                        }
                        Paint framePaint = view.framePaint;
                        if (framePaint != null) {
                            framePaint.setColor(tipsColorF);
                        }
                    }
                    view.invalidate();
                }
            }
        });
    }

    /**
     * Target for the delayed post in resetMaskAfterChange.
     */
    private void resumeDetectDelayed() {
        resumeAutoDetect();
    }

    /**
     * Uses the mask view's handler for the delay, so nothing runs if maskView is null or the
     * runnable is null.
     */
    public void runOnUiThreadDelay(Runnable runnable, long postTime) {
        if (runnable == null) {
            return;
        }
        if (maskView != null) {
            maskView.postDelayed(runnable, postTime);
        }
    }

    /**
     * 外框刷新。
     */
    private void refreshMaskView() {
        // Redraws the mask for the current OCR type and resets its detect state to 0; it is called
        // from ocrProcessModeToNextStepOnlyUI after the type has moved to the second side.
        if (maskView != null) {
            maskView.setMaskViewType(OcrUtils.getOcrTypeCode(OcrSdkCore.ConfigHolder.instance.getCurrentOcrType()));
            maskView.updateDetectState(0);
            maskView.postInvalidate();
        }
    }

    /**
     * 重置当前的引擎结构，不停止UI。
     */
    public void realResetEngineAndChangeBack() {
        // Clearing showingClipWait here lets onFrameData accept frames again. The mask and dialog
        // work is posted to the UI thread because callers such as the double-side dialog handler
        // may run on other threads.
        showingClipWait = false;
        // 修改UI的地方, 放到UI线程
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetMaskAfterChange();
                }
            });
        }
    }

    /**
     * Resets the mask for the current type after a side switch. For the second side of a Macau ID
     * card it forces mask type 10 instead of the code derived from the type.
     */
    private void resetMaskAfterChange() {
        if (maskView != null) {
            OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
            maskView.setMaskViewType(OcrUtils.getOcrTypeCode(ocrSdkCore.getCurrentOcrType()));
            if (ocrSdkCore.getDoubleSideConfig() != null && ocrSdkCore.getProcessState() == 2) {
                OcrType firstType = ocrSdkCore.getDoubleSideConfig().getFirstType();
                if (firstType == OcrType.IDCardOCR_MACAU) {
                    maskView.setMaskViewType(10);
                }
            }
            maskView.postInvalidate();
            maskView.updateDetectState(0);
            // Tips are rebuilt after the type change so the text names the second side's document.
            updateMaskTips();
            if (doubleSideDialog != null) {
                localDialogDismiss(doubleSideDialog);
            }
            // Detection restarts 500 ms later, giving the posted dialog dismissal time to run
            // first.
            maskView.postDelayed(this::resumeDetectDelayed, 500);
        }
    }

    /**
     * 在UI线程关闭弹框，避免一个弹框在Activity关闭以后仍然卡住整体UI
     *
     * @param dialog 关闭弹框
     */
    public void localDialogDismiss(Dialog dialog) {
        // A null dialog is logged and ignored. Dismissal is posted to the UI thread and happens
        // only if the dialog is still showing, so dismissing twice is harmless. With no activity
        // attached, nothing is posted.
        if (dialog == null) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "want dismiss, dialog is null!");
            }
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if(dialog!=null&&dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Quietly drops the runnable when it is null or the fragment is not attached to an activity.
     */
    public void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    /**
     * Same behaviour as runOnUiThreadDelay: scheduled on maskView's handler and dropped when
     * maskView is null.
     */
    public void postEventRunnable(Runnable runnable, long delayed) {
        if (maskView != null) {
            maskView.postDelayed(runnable, delayed);
        }
    }

    /**
     * 检查并申请摄像头权限。
     */
    public void askForPermission() {
        // If the custom UI asks for it, a custom explanation dialog is shown first, alongside the
        // system request. Its title and detail come from the custom UI, or from the SDK strings
        // when empty. The dialog is dismissed in whichever callback fires.
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        CustomConfigUi customConfigUi = ocrSdkCore.customConfigUi;
        if (customConfigUi != null && customConfigUi.isShowCustomPermissionDialog()) {
            Context context = ocrSdkCore.getResContext();
            if (context == null) {
                context = getAvailableContext();
            }
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            String message = "res context == null: " + (context == null);
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", message);
            }
            String permissionTitle = customConfigUi.getCustomPermissionDialogTitle();
            String permissionDetail = customConfigUi.getCustomPermissionDialogDetail();

            if (TextUtils.isEmpty(permissionTitle) && context != null) {
                permissionTitle = context.getString(R.string.txy_permission_dialog_title);
            }
            if (TextUtils.isEmpty(permissionDetail) && context != null) {
                permissionDetail = context.getString(R.string.txy_permission_dialog_detail);
            }

            permissionDialog = new PermissionDialog(getActivity(), permissionTitle, permissionDetail, false);
            permissionDialog.show();
        }
        PermissionsHandler permissionsHandler = PermissionsHandler.SingletonHolder.INSTANCE;
        Activity activity = getActivity();
        final String[] requestPermissions = CAMERA_PERMISSIONS;
        PermissionsHandler.PermissionsCallback permissionsCallback = new PermissionsHandler.PermissionsCallback() {
            // A refusal ends the flow with PermissionError unless the config allows album-only
            // mode; in that case the screen stays open so the user can still pick a photo.
            @Override
            public void forbidPermissions() {
                // 权限被禁止，结束当前的流程，避免内部错误。
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.error("", "forbidPermissions");
                }
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                OcrSDKConfig ocrSDKConfig = OcrSdkCore.ConfigHolder.instance.ocrSdkConfig;
                if (ocrSDKConfig != null && ocrSDKConfig.isSupportOnlyAlbumMode()) {
                    if (sdkLog.enabled) {
                        AiLog.error("", "forbidPermissions, only support album mode!");
                    }
                    return;
                }
                finishActivity();
                notifyError("OcrSdk.PermissionError", "OcrSdk.PermissionError");
            }

            @Override
            public void passPermissions() {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                onPermissionGranted();
            }

            // Sending the user to settings only reports PermissionError_GoSetting; unlike a
            // refusal it does not finish the activity.
            @Override
            public void goSettingPermissions() {
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.error("", "goSettingPermissions");
                }
                notifyError("OcrSdk.PermissionError_GoSetting", "OcrSdk.PermissionError_GoSetting");
            }
        };
        // Before Android M permissions are granted at install time, so the grant path runs at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsCallback.passPermissions();
        } else {
            if (activity == null) {
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.error("PermissionsHandler", "checkPermissions context is null");
                }
                return;
            }

            PackageManager packageManager = activity.getPackageManager();
            if (packageManager == null) {
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.error("PermissionsHandler", "checkPermissions packageManager is null");
                }
                return;
            }
            // The callback is stored on the shared PermissionsHandler before the request is made.
            permissionsHandler.callback = permissionsCallback;
            List<String> questions = new ArrayList<>();
            String packageName = activity.getPackageName();
            // Collects permissions not yet granted. If any are missing, the whole
            // CAMERA_PERMISSIONS array is requested with code 100; if all are granted,
            // passPermissions runs directly.
            for (int i = 0; i < requestPermissions.length; i++) {
                if (packageManager.checkPermission(requestPermissions[i], packageName) != PackageManager.PERMISSION_GRANTED) {
                    questions.add(requestPermissions[i]);
                }
            }
            if (questions.size() > 0) {
                activity.requestPermissions(requestPermissions, 100);
            } else {
                permissionsCallback.passPermissions();
            }
        }
    }

    /**
     * 已经有最优的图片。
     *
     * @param imgBase64 图片的Base64。
     */
    public final void reviewBestImage(String imgBase64) {
        // The confirm dialog appears only when the config enables it and the configured mode type
        // is 1; in every other case, including no config, the image goes straight to
        // callSendNetWork.
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", "reviewBestImage");
        }

        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        OcrSDKConfig ocrSDKConfig = ocrSdkCore.ocrSdkConfig;
        // 是否需要校验最优图片
        if (ocrSDKConfig != null && ocrSDKConfig.isShowBestImgConfirmDialog()) {
            int configModeType = ocrSDKConfig.getModeType();
            OcrModeType ocrModeType = OcrModeType.OCR_DETECT_AUTO;
            if (configModeType == 1) {
                boolean landscape = false;
                CustomConfigUi customConfigUi = ocrSdkCore.customConfigUi;
                if (customConfigUi != null) {
                    landscape = customConfigUi.isLandscape();
                }
                Activity parentActivity = getActivity();
                View.OnClickListener onLeftListener = v -> onBestImageConfirm(imgBase64, v);
                View.OnClickListener onRightListener = this::onBestImageRetake;
                // A parent activity is used as the dialog context when there is one, so the dialog
                // attaches to the outermost window.
                Context context = parentActivity.getParent() != null ? parentActivity.getParent() : parentActivity;
                int styleNameRes = R.style.SDKDialog;
                CustomConfigUi customUi = ocrSdkCore.customConfigUi;
                // -2 means no custom dialog style, so the SDKDialog style stays.
                if (customUi != null && customUi.getRemindDialogCommonStyle() != -2) {
                    styleNameRes = customUi.getRemindDialogCommonStyle();
                }
                Dialog dialog = new RemindDialog(context, styleNameRes);
                BestImageConfirmView bestImgView = new BestImageConfirmView(context, null);
                bestImgView.setBestImg(imgBase64);
                bestImgView.setLeftButtonListener(onLeftListener);
                bestImgView.setRightButtonListener(onRightListener);

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                if (wm != null) {
                    wm.getDefaultDisplay().getMetrics(dm);
                }
                int contentWidth;
                int windowWidth;
                // Landscape gives the content half the screen width inside a wrap-content window.
                // Portrait sizes the window to a share of the width, 0.9 without a custom UI: on a
                // 1080 px wide screen that is 972 px. Without a WindowManager the portrait case
                // falls back to match-parent content in a wrap-content window.
                if (landscape) {
                    // 横屏时宽度为屏幕的一半
                    contentWidth = wm != null ? (int) (dm.widthPixels * 0.5F) : ViewGroup.LayoutParams.WRAP_CONTENT;
                    windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (wm != null) {
                    // 竖屏时根据百分比设置
                    float widthPercent = customUi != null ? customUi.getBestImgConfirmDialogWidthPercent() : 0.9F;
                    windowWidth = (int) (dm.widthPixels * widthPercent);
                    contentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    contentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                dialog.addContentView(bestImgView, new ViewGroup.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                dialog.setOwnerActivity(parentActivity);
                // Not cancelable, so the user must choose confirm or retake, and the matching
                // handler reopens the camera or sends the image.
                dialog.setCancelable(false);
                dialog.getWindow().setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                bestImageDialog = dialog;

                // cameraClosedForDialog is set before closing so openCameraIfAllowed refuses to
                // reopen the camera while the dialog is up. doubleSideChanging makes onFrameData
                // drop any frames still arriving.
                cameraClosedForDialog = true;
                closeCamera();
                doubleSideChanging = true;
                showDialogInMainThread(bestImageDialog);
                return;
            }
        }
        callSendNetWork(imgBase64);
    }

    /**
     * Tries the core's app context first, then the attached activity's application context;
     * returns null when neither exists, so callers must handle null.
     */
    public Context getAvailableContext() {
        Context context = OcrSdkCore.ConfigHolder.instance.getAppContext();
        if (context != null) {
            return context;
        }
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.error("BaseFragment", "SdkCommonCache getContext is null!");
        }
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getApplicationContext();
        }
        if (sdkLog.enabled) {
            AiLog.error("BaseFragment", "current activity is null! Will return context is null");
        }
        return null;
    }

    /**
     * 关闭摄像头。
     */
    public void closeCamera() {
        // Delegates to CameraHolder; with no holder it only logs.
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", "call closeCamera function");
        }
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        } else {
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "can not close camera! cameraHolder is null!");
            }
        }
    }

    /**
     * Dismisses both waiting dialogs, whichever was built, before finishing the activity.
     */
    public void closeAllUi() {
        localDialogDismiss(loadingDialog);
        localDialogDismiss(waitingProgressDialog);
        finishActivity();
    }

    /**
     * Unchecked cast: the caller's type parameter must match the real view, or a
     * ClassCastException surfaces at the call site.
     */
    public <T extends View> T findViewByXmlId(int id) {
        return (T) contentLayout.findViewById(id);
    }

    /**
     * 把布局加入到内容容器中。
     *
     * @param layoutId 布局id
     */
    public View setView(int layoutId) {
        // Inflated with a null root, then given match-parent params and added to contentLayout.
        // The event listener's onMainViewCreate gets the inflated view only when a custom
        // landscape or portrait layout id (not -2) is configured. The container, not the inflated
        // view, is returned.
        View view = layoutInflater.inflate(layoutId, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(view);

        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        CustomConfigUi customConfigUi = ocrSdkCore.customConfigUi;
        if (customConfigUi != null && (customConfigUi.getLandscapeLayoutResId() != -2
                                           || ocrSdkCore.customConfigUi.getPortraitLayoutResId() != -2)) {
            OcrEventListener listener = ocrSdkCore.eventListener;
            if (listener != null) {
                listener.onMainViewCreate(view);
            }
        }
        return contentLayout;
    }

    /**
     * A null dialog is logged and ignored; showing is posted to the UI thread and skipped when no
     * activity is attached.
     */
    public void showDialogInMainThread(Dialog dialog) {
        if (dialog == null) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "want show dialog， dialog is null!");
            }
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.show();
                }
            });
        }
    }

    /**
     * 显示网络请求的等待框
     */
    public void showLoadingDialog() {
        // Chooses the same dialog type that showLoadingDialogs built: the progress dialog for
        // asynchronous networking, the plain loading dialog otherwise.
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", "want showLoadingDialog!");
        }
        OcrSdkCore core = OcrSdkCore.ConfigHolder.instance;
        if (core.isAsyncNetwork) {
            showDialogInMainThread(waitingProgressDialog);
        } else {
            showDialogInMainThread(loadingDialog);
        }
    }

    /**
     * finish is posted to the UI thread so it can be called from camera and network callbacks; it
     * does nothing when the fragment is detached.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are passed only to the superclass, so ClipPhotoHolder never sees a
        // cancelled pick here.
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (clipPhotoHolder != null) {
            clipPhotoHolder.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 超时后：自动模式展示切换模式的弹框，OCR模式按超时处理
     */
    public void onAutoDetectTimeout() {
        // Mode 2 offers the change-mode dialog when attached, mode 1 goes to the OCR-mode timeout
        // handling, and mode 0 only raises the flag. In every mode the flag stops frame processing
        // until detection is resumed.
        autoDetectTimeout = true;
        if (modeType == 2 && (getActivity() != null)) {
            // 先展示切换模式的弹框。
            if (changeModeDialog != null) {
                showDialogInMainThread(changeModeDialog);
            }
        }
        if (modeType == 1) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", ("Auto State error, time out!"));
            }
            handleAutoModeTimeout();
        }
    }

    /**
     * 非手动模式下重新开始检测，并关闭切换模式的弹框
     */
    public final void resumeAutoDetect() {
        // Does nothing in manual mode. Otherwise it clears the timeout flag, restarts detection
        // and hides the change-mode dialog if it is showing.
        if (manualMode) {
            return;
        }
        manualMode = false;
        autoDetectTimeout = false;
        if (youTuSdkHolder != null) {
            youTuSdkHolder.restartDetect();
        }
        // 关闭切换框
        if (changeModeDialog != null) {
            if (changeModeDialog.isShowing()) {
                localDialogDismiss(changeModeDialog);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The surface listener is built here but attached in onStart, after onViewCreated has
        // given the subclass a chance to set textureView.
        cameraSurfaceListener = new CameraSurfaceListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // textureView must already be assigned by setFragmentView, since this dereferences it
        // directly.
        if (cameraSurfaceListener != null) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", ("add startCameraSurfaceHolder!"));
            }
            textureView.setSurfaceTextureListener(cameraSurfaceListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 第一次进入时相机由预览流程打开，这里只在之后的onResume里重新打开
        if (cameraHolder != null && !firstResume) {
            Context context = getCurrentActivityContext();
            cameraHolder.openCamera(context);
        }
        firstResume = false;

        // 正在等待裁剪
        if (showingClipWait) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", ("isShowingClipWait!"));
            }
            return;
        }

        if (youTuInitialized) {
            resumeAutoDetect();
        }

    }

    @Override
    public void onPause() {
        // The camera is always closed on pause. In auto mode with detection initialised, onPause
        // is also called on every state in the framework's e map so detection stops while the
        // screen is hidden.
        super.onPause();
        //关闭摄像头
        if (cameraHolder != null) {
            cameraHolder.closeCamera();
        }
        // 暂停的时候不再检测
        if (youTuInitialized) {
            if (!manualMode) {
                if (youTuSdkHolder != null) {
                    if (youTuSdkHolder.sdkListener != null) {
                        youTuSdkHolder.sdkListener.logMessage("YouTuSdkHolder", "");
                    }
                    k_2 config = k_2.a();
                    for (YtFSMBaseState state : com.tencent.youtu.sdkkitframework.pub.framework.b.b().e.values()) {
                        state.onPause();
                    }
                }
            }
        }
    }

    /**
     * Target for the UI-thread post in initYouTuOnMainThread.
     */
    private void initYouTuDelayed() {
        initYouTuSdkFramework();
    }

    /**
     * Runs initialisation on the UI thread when attached; without an activity it runs on the
     * calling thread rather than being skipped.
     */
    public final void initYouTuOnMainThread() {
        Activity activityF = getActivity();
        if (activityF != null) {
            activityF.runOnUiThread(() -> initYouTuDelayed());
        } else {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "get activity is null And try init youtu in current thread!");
            }
            initYouTuSdkFramework();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the inflater for setView and returns the shared base layout whose txy_avd_contain
        // container holds the subclass's content.
        layoutInflater = inflater;

        View view = inflater.inflate(R.layout.txy_base_fragment_layout, container, false);
        contentLayout = (LinearLayout) view.findViewById(R.id.txy_avd_contain);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化UI和识别引擎
        modeType = 2;
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        OcrSDKConfig ocrSDKConfig = ocrSdkCore.ocrSdkConfig;
        if (ocrSDKConfig != null) {
            modeType = ocrSDKConfig.getModeType();
        }
        setFragmentView();
        if (youTuSdkHolder == null) {
            youTuSdkHolder = new GameLockApi();
        }
        youTuSdkHolder.sdkListener = new YouTuSdkListener() {
            @Override
            public void logMessage(String tag, String message) {
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.debug(tag, message);
                }
            }
        };
        bindButtonListeners();
        Resources resources = getResources();
        cardFrameColor = resources.getColor(R.color.txy_blue);

        lightOnResId = R.drawable.txy_ocr_light_on;
        lightOffResId = R.drawable.txy_ocr_light_off;
        getResources().getColor(R.color.txy_tips_error);

        // 创建对话框
        CustomConfigUi customConfigUi = ocrSdkCore.customConfigUi;
        // Dialogs are created with the custom UI's orientation, or portrait when there is no
        // custom UI.
        if (customConfigUi == null) {
            showLoadingDialogs(false);
        } else {
            showLoadingDialogs(customConfigUi.isLandscape());
            if (customConfigUi.isRemoveAlbum() && albumButton != null) {
                albumButton.setVisibility(View.GONE);
            }
            if (customConfigUi.isRemoveFlash() && flashButton != null) {
                flashButton.setVisibility(View.GONE);
            }
            // 是否展示提示Tips
            if (tipsView != null) {
                if (!customConfigUi.isShowTips()) {
                    tipsView.setVisibility(View.GONE);
                }
            }
            // A non-empty custom tips text replaces the default; the background, icon, colour and
            // size of the tips view are always applied from the custom UI.
            String showTipsText = customConfigUi.getShowTipsText();
            if ((tipsView != null) && !TextUtils.isEmpty(showTipsText)) {
                {
                    tipsView.setShowText(showTipsText); // 自定义UI的提示文字
                }
            }
            if (tipsView != null) {

                tipsView.setShowBackground(customConfigUi.isShowTipsBackground()); // 自定义UI的背景
                tipsView.setShowIcon(customConfigUi.isShowTipsIcon()); // 自定义提示的Icon
                tipsView.setShowTextColor(customConfigUi.getShowTipsTextColor()); // 自定义提示的文字颜色
                tipsView.setShowTextSize(customConfigUi.getShowTipsTextSize()); // 自定义提示的文字大小
            }
            //设置隐藏的时候fragment tips同时消失
            if (ocrSdkCore.hideUi) {
                if (tipsView != null) {
                    tipsView.setVisibility(View.INVISIBLE);
                }
            }


            //是否自定义了外框的颜色
            if (customConfigUi.getCardFrameColor() != -2) {
                cardFrameColor = customConfigUi.getCardFrameColor();
            }

            if (takePictureButton != null) {
                if (customConfigUi.getTakePicturesResId() != -2) {
                    takePictureButton.setBackgroundResource(customConfigUi.getTakePicturesResId());// 自定义拍照按钮
                }
            }

            if (albumButton != null) {
                if (customConfigUi.getImageSelectResId() != -2) {
                    albumButton.setBackgroundResource(customConfigUi.getImageSelectResId()); // 自定义相册按钮
                }
            }

            if ((backButton != null) && customConfigUi.getBackActionIconResId() != -2) {
                backButton.setImageResource(customConfigUi.getBackActionIconResId());
            }

            // Flash icons are replaced only when both the on and off ids are given, so the button
            // never mixes a custom icon with a default one.
            if (customConfigUi.getLightImageOnResId() != -2
                    && customConfigUi.getLightImageOffResId() != -2) {
                lightOffResId = customConfigUi.getLightImageOffResId();
                lightOnResId = customConfigUi.getLightImageOnResId();
                if (flashButton != null) {
                    flashButton.setBackgroundResource(lightOffResId);
                }
            }

            if (customConfigUi.getSuccessRemindTextColor() != -2) {
                customConfigUi.getSuccessRemindTextColor();
            }
            if (customConfigUi.getWarnErrorTextColor() != -2) {
                customConfigUi.getWarnErrorTextColor();
            }
            int statusBarColor = customConfigUi.getStatusBarColor();
            updateStatusBar(statusBarColor);
        }

        // With the reflective-edge algorithm the tips view is hidden whatever the custom UI asked
        // for.
        if (ocrSdkCore.useReflexEdgeAlgorithm) {
            if (tipsView != null) {
                tipsView.setVisibility(View.INVISIBLE);
            }
        }

        updateMaskTips();

        // 根据OCR类型设置外框样式
        Activity activity = getActivity();
        // The frame style is chosen by the OCR type's ordinal: 4 or 12 give style 3, 13 gives 2,
        // 14 or 15 give 4, 16 or 17 give 5, and others keep the default. A null type finishes the
        // activity.
        if (activity != null && maskView != null) {
            final OcrType ocrType = ocrSdkCore.getCurrentOcrType();
            if (ocrType == null) {
                Log.e("BaseFragment", "process is killed.");
                finishActivity();
            } else {
                switch (ocrType.ordinal()) {
                    case 4:
                    case 12:
                        maskView.setFrameStyle(activity, 3);
                        break;
                    case 13:
                        maskView.setFrameStyle(activity, 2);
                        break;
                    case 14:
                    case 15:
                        maskView.setFrameStyle(activity, 4);
                        break;
                    case 16:
                    case 17:
                        maskView.setFrameStyle(activity, 5);
                        break;
                    default:
                        break;
                }
            }
        }

        // The core keeps only a weak reference, so it does not hold the fragment alive after
        // destruction. The process state is set to 1 last, marking the first side as active.
        bindActivityEventListener(false);
        ocrSdkCore.fragmentRef = new WeakReference<>(this);
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.error("BaseFragment", "onViewCreated!");
        }
        ocrSdkCore.setProcessState(1);
    }

    /**
     * A non-empty custom no-card tip wins. Otherwise the tip is built as the "please" string, the
     * type-specific tip and the "hold in frame" string. Without a resource context the mask gets
     * an empty tip.
     */
    public final void updateMaskTips() {
        if (maskView == null) {
            return;
        }
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        final String[] tips = {""};
        Context context = ocrSdkCore.getResContext();
        OcrType ocrType = ocrSdkCore.getCurrentOcrType();
        if (context != null) {
            CustomConfigUi customUi = ocrSdkCore.customConfigUi;
            if (customUi != null) {
                if (!TextUtils.isEmpty(customUi.getNoCardTips())) {
                    tips[0] = customUi.getNoCardTips();
                } else {
                    StringBuilder builder = new StringBuilder(context.getString(R.string.txy_ocr_tip_please));
                    builder.append(OcrUtils.getOcrTip(context, ocrType));
                    builder.append(context.getString(R.string.txy_ocr_tip_hold_in_kuang));
                    tips[0] = builder.toString();
                }
            } else {
                StringBuilder builder = new StringBuilder(context.getString(R.string.txy_ocr_tip_please));
                builder.append(OcrUtils.getOcrTip(context, ocrType));
                builder.append(context.getString(R.string.txy_ocr_tip_hold_in_kuang));
                tips[0] = builder.toString();
            }
        }
        maskView.setMaskTips(tips[0]);
    }

    /**
     * The state is read before sendImageResult because that call can move it from 1 to 2 or reset
     * it. The camera is then closed only for state 0 or 2 outside token mode. For the first side
     * (state 1) it returns and the camera stays available.
     */
    public final void callSendNetWork(String imgBase64) {
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", "callSendNetWorkManager");
        }
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        int ocrProcessModeState = ocrSdkCore.getProcessState();
        sendImageResult(imgBase64);
        if (ocrProcessModeState != 0 && ocrProcessModeState != 2) {
            return;
        }
        DoubleSideConfig doubleSideConfig = ocrSdkCore.getDoubleSideConfig();
        if (doubleSideConfig != null && doubleSideConfig.isOcrTokenMode()) {
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "ocr token mode not need close!");
            }
            return;
        }
        localDialogDismiss(bestImageDialog);
        cameraClosedForDialog = true;
        closeCamera();
    }

    /**
     * Toggles on the flashOn field, which changeFlashMode flips after each successful change.
     */
    private void onFlashClick(View view) {
        if (flashOn) {
            changeFlashMode(flashButton, false);
        } else {
            changeFlashMode(flashButton, true);
        }
    }

    /**
     * The shutter button is hidden, then shown only in mode 0. The mask type comes from the
     * current OCR type; if that throws a NullPointerException, mask type 0 is used. A null type
     * also finishes the activity.
     */
    public final void bindButtonListeners() {
        takePictureButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(this::onFlashClick);
        albumButton.setOnClickListener(this::onAlbumClick);
        takePictureButton.setOnClickListener(this::onTakePictureClick);

        if (modeType == 0) {
            takePictureButton.setVisibility(View.VISIBLE);
        } else {
            takePictureButton.setVisibility(View.GONE);
        }

        try {
            OcrSdkCore core = OcrSdkCore.ConfigHolder.instance;
            final OcrType ocrType = core.getCurrentOcrType();
            if (ocrType == null) {
                Log.e("BaseFragment", "process is killed.");
                finishActivity();
            }
            maskView.setMaskViewType(OcrUtils.getOcrTypeCode(ocrType));
        } catch (NullPointerException e) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            String message = "error in switch e: " + e.getLocalizedMessage();
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", message);
            }
            maskView.setMaskViewType(0);
        }
    }

    public Activity getCurrentActivity() {
        return getActivity();
    }

    /**
     * Builds the change-mode dialog and one waiting dialog. Strings come from the SDK resource
     * context, or the activity's base context as a fallback.
     */
    public final void showLoadingDialogs(boolean landscape) {
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        Context context = ocrSdkCore.getResContext();
        if (context == null) {
            context = getActivity().getBaseContext();
        }
        // 切换模式的文字是否放在左边按钮
        boolean ifNeedChangeButtonMode = false;
        CustomConfigUi customUi = ocrSdkCore.customConfigUi;
        if (customUi != null && customUi.isRemindDialogChangeModeTextOnLeft()) {
            ifNeedChangeButtonMode = true;
        }
        // The two button labels swap when the custom UI puts "change mode" on the left.
        String buttonStr1 = ifNeedChangeButtonMode ? context.getString(R.string.txy_ocr_change_mode)
                                    : context.getString(R.string.txy_ocr_cancel);
        String buttonStr2 = ifNeedChangeButtonMode ? context.getString(R.string.txy_ocr_cancel)
                                    : context.getString(R.string.txy_ocr_change_mode);
        boolean finalIfNeedChangeButtonMode = ifNeedChangeButtonMode;
        this.changeModeDialog = OcrUtils.createCommonDialog(
                getActivity(), context.getString(R.string.txy_ocr_tips),
                context.getString(R.string.txy_ocr_change_mode_info),
                buttonStr1,
                buttonStr2,
                landscape, false, false,
                new View.OnClickListener() {
                    // Each handler checks the same flag, so the button labelled "change mode"
                    // always switches to manual mode and the "cancel" button restarts detection
                    // and dismisses the dialog, whichever side they are on.
                    @Override
                    public void onClick(View v) {
                        if (finalIfNeedChangeButtonMode) {
                            switchToManualMode(BaseFragment.this);
                        } else {
                            if (youTuSdkHolder != null) {
                                youTuSdkHolder.restartDetect();
                            }
                            localDialogDismiss(changeModeDialog);
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (finalIfNeedChangeButtonMode) {
                            if (youTuSdkHolder != null) {
                                youTuSdkHolder.restartDetect();
                            }
                            localDialogDismiss(changeModeDialog);
                        } else {
                            switchToManualMode(BaseFragment.this);
                        }
                    }
                });
        // Only the progress dialog is built for asynchronous networking and only the loading
        // dialog otherwise. A cancel listener that finishes the activity is attached only when the
        // config allows cancelling the wait.
        if (ocrSdkCore.isAsyncNetwork) {
            int progressDialogParam = ocrSdkCore.progressDialogParam;
            OcrSDKConfig ocrSDKConfig = ocrSdkCore.ocrSdkConfig;
            if (ocrSDKConfig == null) {
                waitingProgressDialog = OcrUtils.createProgressDialog(getActivity(), progressDialogParam, null);
            } else if (!ocrSDKConfig.isCanCancelWaiting()) { // 不接受用户取消等待
                waitingProgressDialog = OcrUtils.createProgressDialog(getActivity(), progressDialogParam, null);
            } else {
                waitingProgressDialog = OcrUtils.createProgressDialog(getActivity(), progressDialogParam,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finishActivity();
                            }
                        });
            }
        } else {
			LoadingParam loadingParam = new LoadingParam();
			loadingParam.text = context.getString(R.string.txy_ocr_loading);
			OcrSDKConfig ocrSDKConfig = ocrSdkCore.ocrSdkConfig;
			if (ocrSDKConfig == null) {
				loadingDialog = OcrUtils.createLoadingDialog(getActivity(), loadingParam, null);
			} else if (!ocrSDKConfig.isCanCancelWaiting()) { // 不接受用户取消等待
				loadingDialog = OcrUtils.createLoadingDialog(getActivity(), loadingParam, null);
			} else {
				loadingDialog = OcrUtils.createLoadingDialog(getActivity(), loadingParam, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finishActivity();
					}
				});
			}
        }

    }

    /**
     * Must assign the views this class reads (textureView, maskView, the buttons and tipsView) and
     * set up the content, typically via setView.
     */
    public abstract void setFragmentView();

    /**
     * Called with false at the end of onViewCreated and with true at the start of onDestroy's
     * cleanup.
     */
    public abstract void bindActivityEventListener(boolean unbind);

    /**
     * Called on the UI thread each time the camera opens, before the preview starts.
     */
    public abstract void setCurrentSize();


    /**
     * 初始化外部识别引擎等操作，耗时。
     */
    public final void initYouTuSdkFramework() {
        // Requires a camera holder and runs only once. A missing SDK config or detection holder
        // reports AuthLicenseError and finishes the activity.
        if (cameraHolder == null) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", ("initYtSDKKitFramework cameraHolder is null!"));
            }
            return;
        }
        if (youTuInitialized) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.debug("BaseFragment", ("initYtSDKKitFramework isInitYouTuSdk is true!"));
            }
            return;
        }

        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        OcrSDKConfig ocrSDKConfig = ocrSdkCore.ocrSdkConfig;
        if (ocrSDKConfig == null) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "get license ocrSDKConfig is null");
            }
            notifyError("OcrSdk.AuthLicenseError", "get license is null");
            finishActivity();
            return;
        }
        ocrSDKConfig.getLicenseFile();

        if (youTuSdkHolder == null) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "find youtuhelper is null");
            }
            notifyError("OcrSdk.AuthLicenseError", "find youtuhelper is null");
            finishActivity();
            return;
        }

        // 从SDK配置中取出当前模式对应的youtu配置
        SdkMode sdkMode = ocrSdkCore.sdkMode;
        JSONObject youTuConfig = null;
        readConfig:
        {
            // The detection config is loaded into the core on first use. Without an app context
            // the labelled block is left early and youTuConfig stays null.
            if (ocrSdkCore.youTuConfig == null) {
                Context appContext = ocrSdkCore.getAppContext();
                if (appContext == null) {
                    break readConfig;
                }
                ocrSdkCore.loadYouTuConfig(appContext);
            }
            // SDK mode ordinal 1 selects the OCR framework type and any other ordinal leaves it
            // unknown. The JSON key comes from a lookup on that type, and a missing key leaves
            // youTuConfig null after the exception is logged.
            int mode = sdkMode.ordinal() != 1 ? 0 : 1;
            JSONObject sdkConfig = ocrSdkCore.youTuConfig;
            k_2.c frameworkType = k_2.c.YT_FW_UNKNOWN;
            if (mode != 0) {
                if (mode != 1) {
                    Log.e("YouTuConnecter", "error mode");
                } else {
                    frameworkType = k_2.c.YT_FW_OCR_TYPE;
                }
            }
            try {
                youTuConfig = sdkConfig.getJSONObject(
                        com.tencent.youtu.sdkkitframework.pub.framework.d.b_3.get(frameworkType));
            } catch (JSONException e) {
                com.tencent.youtu.sdkkitframework.pub.common.d.a(
                        com.tencent.youtu.sdkkitframework.pub.framework.d.a, e.getMessage());
            }
        }
        try {
            // A null config is turned into a JSONException so the whole edit block is skipped and
            // logged; initFramework below still runs, with a null config.
            if (youTuConfig == null) {
                throw new JSONException("youTuConfig is null");
            }
            //改变OcrType
            changeYouTuOcrType(youTuConfig);
            if (youTuConfig != null) {
                OcrSdkCore core = OcrSdkCore.ConfigHolder.instance;
                youTuConfig.put("edge_detect_mode", core.useReflexEdgeAlgorithm);
                OcrSDKConfig coreConfig = core.ocrSdkConfig;
                if (coreConfig != null) {
                    youTuConfig.put("auto_timeout_ms", coreConfig.getAutoTimeout());
                    modeType = coreConfig.getModeType();
                    youTuConfig.put("mode_type", modeType);
                } else {
                    modeType = 2;
                }
            }
            // idcard_only is written as false whenever the ID-card-only model setup does not
            // apply.
            boolean result = updateByModelType(youTuConfig);
            if (!result) {
                youTuConfig.put("idcard_only", false);
            }
            SdkLog sdkLog1 = SdkLog.DebugConfig.INSTANCE;
            String message = "youTuConfig type: " + youTuConfig.getString("ocrtype");
            if (sdkLog1.enabled) {
                AiLog.error("BaseFragment", message);
            }
        } catch (JSONException e) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            String message = "changeYouTuOcrType fail e: " + e.getMessage();
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", message);
            }
        }

        // Prefers the activity's application context and falls back to getAvailableContext, which
        // can return null.
        final Context contextF;
        Activity activity = getActivity();
        if (activity != null) {
            contextF = activity.getApplicationContext();
        } else {
            contextF = getAvailableContext();
        }

        SdkLog sdkLog2 = SdkLog.DebugConfig.INSTANCE;
        String message = "before call initYtSDKKitFramework context: " + contextF.toString();
        if (sdkLog2.enabled) {
            AiLog.debug("BaseFragment", message);
        }
        if (youTuSdkHolder != null) {
            // The token comes from the core's connector config and is passed with the debug-log
            // flag and the camera holder into the detection holder.
            String token = OcrSdkCore.ConfigHolder.instance.youTuConnecter.connectConfig.token;
            boolean openDebugLog = ocrSDKConfig.isOpenDebugLog();
            youTuSdkHolder.initFramework(contextF, cameraHolder, youTuConfig, token, openDebugLog);
        }

        // Set after initFramework returns, so any later call, such as one after a later preview
        // success, returns early.
        youTuInitialized = true;
    }

    /**
     * 改变ytSDKKit需要的类型。
     *
     * @param youTuConfigReal 需要改变的youtu config
     * @throws JSONException e：
     */
    public final void changeYouTuOcrType(JSONObject youTuConfigReal) throws JSONException {
        // Writes "ocrtype" and tuned default thresholds for the current type, then merges caller
        // overrides through putStartupConfig. A null type is treated as COMMON_OCR.
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        OcrType currentType = ocrSdkCore.getCurrentOcrType();
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        String message = "call function changeYouTuOcrType ocrtype: " + currentType;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", message);
        }
        if (currentType == null) {
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "getCurrentOcrType currentType is null");
            }
            currentType = OcrType.COMMON_OCR;
        }

        OcrStartupConfig ocrStartupConfig = ocrSdkCore.startupConfig;
        switch (currentType) {
            case MLID_PASSPORT:
            case COMMON_OCR: {
                youTuConfigReal.put("ocrtype", "business_card");
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                                                         .setBlurThreshold(0.30f)
                                                         .setValidCountThreshold(5)
                                                         .setTargetAreaLowerRatio(0.35f)
                                                         .setTargetAreaUpperRatio(1.35f)
                                                         .build();
                putStartupConfig(youTuConfigReal, ocrStartupConfig, defaultConfig);
            }
            break;
            case IDCardOCR_TAIWAN:
            case BusinessCardOCR:
            case HMT_RESIDENT_PERMIT_OCR:
            case HMT_RESIDENT_PERMIT_OCR_BACK:
            case DriverLicenseOCR_FRONT:
            case Exit_Entry_HK_Macao_Card:
            case SSSID_PHI:
            case DriverLicenseOCR_PHI:
            case IDCardOCR_HK18:
            case IDCardOCR_HK03:
            case DriverLicenseOCR_KOREA:
            case IDCardOCR_INDONESIA:
            case IDCardOCR_KOREA:
            case IDCardOCR_ML:
            case IDCardOCR_TH:
            case UMID_PHI:
            case TinID_PHI:
            case VoteID_PHI:
            case DriverLicenseOCR_ML:
            case DriverLicenseOCR_INDONESIA:
            case IDCardOCR_SINGAPORE:
            case DriverLicenseOCR_SINGAPORE:
            case IDCardOCR_JAPAN:
            case DriverLicenseOCR_THAI:
            case DriverLicenseOCR_JAPAN:
            case PinkCard_THAI: {
                youTuConfigReal.put("ocrtype", "business_card");
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                                                         .setBlurThreshold(0.42f)
                                                         .setValidCountThreshold(8)
                                                         .setTargetAreaLowerRatio(0.40f)
                                                         .setTargetAreaUpperRatio(1.2f)
                                                         .build();
                putStartupConfig(youTuConfigReal, ocrStartupConfig, defaultConfig);
            }
            break;

            // The Macau branch writes thresholds only and leaves "ocrtype" as it was in the loaded
            // config.
            case IDCardOCR_MACAU: {
                OcrStartupConfig defaultConfig =
                        OcrStartupConfig.builder()
                                .setBlurThreshold(0.42f)
                                .setValidCountThreshold(4)
                                .setTargetAreaLowerRatio(0.12f)
                                .setShakeScore(0.5f)
                                .setTargetAreaUpperRatio(1.2f)
                                .build();
                putStartupConfig(youTuConfigReal, ocrStartupConfig, defaultConfig);
            }
            break;
            case VinOCR:
            case GENERAL_VIN: {
                // VIN types send an empty ocrtype with low blur and shake thresholds.
                youTuConfigReal.put("ocrtype", "");
                OcrStartupConfig defaultNew = OcrStartupConfig.builder()
                                                      .setBlurThreshold(0.1f)
                                                      .setValidCountThreshold(4)
                                                      .setShakeScore(0.1f)
                                                      .setTargetAreaLowerRatio(0.16f)
                                                      .setTargetAreaUpperRatio(1.5f)
                                                      .build();
                putStartupConfig(youTuConfigReal, ocrStartupConfig, defaultNew);
            }
            break;
            case LicensePlateOCR: {
                youTuConfigReal.put("ocrtype", "carcard");
                OcrStartupConfig defaultConfigNew =
                        OcrStartupConfig.builder()
                                .setBlurThreshold(0.1f)
                                .setValidCountThreshold(5)
                                .setShakeScore(0.1f)
                                .setTargetAreaLowerRatio(0.16f)
                                .setTargetAreaUpperRatio(1.65f)
                                .build();
                putStartupConfig(youTuConfigReal, ocrStartupConfig, defaultConfigNew);
            }
            break;
            case DriverLicenseOCR_BACK: {
                youTuConfigReal.put("ocrtype", "business_card");
                OcrStartupConfig defaultConfigNew =
                        OcrStartupConfig.builder()
                                .setBlurThreshold(0.3f)
                                .setValidCountThreshold(5)
                                .setTargetAreaLowerRatio(0.5f)
                                .setTargetAreaUpperRatio(1.55f)
                                .build();
                putStartupConfig(youTuConfigReal, ocrStartupConfig, defaultConfigNew);
            }
            break;
            default: {
                // Bank cards get "creditcard"; every other type not listed above gets "idcard".
                // All of them use the same default thresholds with an inner padding of 15.
                if (currentType == OcrType.BankCardOCR) {
                    youTuConfigReal.put("ocrtype", "creditcard");
                } else {
                    youTuConfigReal.put("ocrtype", "idcard");
                }
                OcrStartupConfig defaultConfig = OcrStartupConfig.builder()
                                                         .setBlurThreshold(0.35f)
                                                         .setEdgeDetectInnerPadding(15)
                                                         .setValidCountThreshold(6)
                                                         .setTargetAreaLowerRatio(0.5f)
                                                         .setTargetAreaUpperRatio(0.95f)
                                                         .build();
                putStartupConfig(youTuConfigReal, ocrStartupConfig, defaultConfig);
                if (ocrStartupConfig != null) {
                    String startupMessage = "ocrStartupConfig : " + ocrStartupConfig.toString();
                    if (sdkLog.enabled) {
                        AiLog.debug("BaseFragment", startupMessage);
                    }
                }
                if (defaultConfig != null) {
                    String defaultMessage = "defaultConfig : " + defaultConfig.toString();
                    if (sdkLog.enabled) {
                        AiLog.debug("BaseFragment", defaultMessage);
                    }
                }
            }
            break;
        }
    }

    /**
     * Writes six detection keys. With no caller config, every value comes from the defaults.
     * Otherwise each caller value equal to its unset marker (0 for blur, count and ratios, 15 for
     * padding, 0.05 for shake) is replaced by the default. Example, default branch: caller blur 0
     * and valid count 10 give blur 0.35 and count 10.
     */
    public final void putStartupConfig(JSONObject youTuConfigReal, OcrStartupConfig ocrStartupConfig, OcrStartupConfig defaultConfig) throws JSONException {
        if (ocrStartupConfig == null) {
            youTuConfigReal.put("blur_threshold", defaultConfig.getBlurThreshold());
            youTuConfigReal.put("valid_count_threshold", defaultConfig.getValidCountThreshold());
            youTuConfigReal.put("target_area_lower_ratio", defaultConfig.getTargetAreaLowerRatio());
            youTuConfigReal.put("target_area_upper_ratio", defaultConfig.getTargetAreaUpperRatio());
            youTuConfigReal.put("edge_detect_inner_padding", defaultConfig.getEdgeDetectInnerPadding());
            youTuConfigReal.put("shake_score", defaultConfig.getShakeScore());
        } else {
            youTuConfigReal.put("blur_threshold", ocrStartupConfig.getBlurThreshold() == 0 ? defaultConfig.getBlurThreshold() : ocrStartupConfig.getBlurThreshold());
            youTuConfigReal.put("valid_count_threshold", ocrStartupConfig.getValidCountThreshold() == 0 ? defaultConfig.getValidCountThreshold() : ocrStartupConfig.getValidCountThreshold());
            youTuConfigReal.put("target_area_lower_ratio", ocrStartupConfig.getTargetAreaLowerRatio() == 0 ? defaultConfig.getTargetAreaLowerRatio() : ocrStartupConfig.getTargetAreaLowerRatio());
            youTuConfigReal.put("target_area_upper_ratio", ocrStartupConfig.getTargetAreaUpperRatio() == 0 ? defaultConfig.getTargetAreaUpperRatio() : ocrStartupConfig.getTargetAreaUpperRatio());
            youTuConfigReal.put("edge_detect_inner_padding", ocrStartupConfig.getEdgeDetectInnerPadding() == 15 ? defaultConfig.getEdgeDetectInnerPadding() :
                                                                     ocrStartupConfig.getEdgeDetectInnerPadding());
            youTuConfigReal.put("shake_score", ocrStartupConfig.getShakeScore() == 0.05f ? defaultConfig.getShakeScore() : ocrStartupConfig.getShakeScore());
        }
    }

    /**
     * 身份证模式下，有模型文件时开启 idcard only 配置。
     *
     * @param youtuconfig 需要修改的youtu配置
     * @return boolean
     */
    public final boolean updateByModelType(JSONObject youtuconfig) throws JSONException {
        // Enables ID-card-only detection only when all of these hold: a custom UI exists, its
        // ID-card mode is on, subject_idcard.iap is listed under the assets folder
        // models/OcrModels, and the type is the front or back of an ID card. Any failure returns
        // false.
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        CustomConfigUi customConfigUi = ocrSdkCore.customConfigUi;
        if (customConfigUi == null) {
            SdkLog sdkLog2 = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog2.enabled) {
                AiLog.debug("BaseFragment", "updateByModelType customConfigUi is null");
            }
            return false;
        }
        if (!customConfigUi.isOnIdCardMode()) {
            SdkLog sdkLog2 = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog2.enabled) {
                AiLog.error("BaseFragment", "updateByModelType not use id card mode!");
            }
            return false;
        }
        boolean hasFile = false;
        Context context = getAvailableContext();
        if (context != null) {
            // 判断模型文件夹中是否存在模型文件。
            AssetManager assets = context.getAssets();
            try {
                // An IOException while listing is logged and leaves hasFile false, so the method
                // returns false.
                String[] models = assets.list("models/OcrModels");
                for (int i = 0; i < models.length; i++) {
                    String file = models[i];
                    if (file.equals("subject_idcard.iap")) {
                        hasFile = true;
                        break;
                    }
                }
            } catch (IOException e) {
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                sdkLog.error("" + e.getLocalizedMessage());
            }
        }
        if (!hasFile) {
            SdkLog sdkLog2 = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog2.enabled) {
                AiLog.error("BaseFragment", "updateByModelType not has model file");
            }
            return false;
        }
        OcrType currentType = OcrSdkCore.ConfigHolder.instance.getCurrentOcrType();
        // Front and back pass through to the configuration below; any other type stops here.
        if (currentType == OcrType.IDCardOCR_FRONT || currentType == OcrType.IDCardOCR_BACK) {

        } else {
            SdkLog sdkLog2 = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog2.enabled) {
                AiLog.error("BaseFragment", "updateByModelType current type is not id card!");
            }
            return false;
        }
        youtuconfig.put("idcard_only", true);
        SdkLog sdkLog2 = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog2.enabled) {
            AiLog.debug("BaseFragment", "updateByModelType use idcard_only mode!");
        }
        JSONObject object = new JSONObject();
        String modelName = "subject_idcard.iap";
        object.put("model_name", modelName);
        // Front gives direction 1 and back gives 2; other types were rejected above, so the
        // fallback 0 is never written.
        int direction = currentType == OcrType.IDCardOCR_FRONT ? 1 : 0;
        object.put("direction", currentType == OcrType.IDCardOCR_BACK ? 2 : direction);
        // Only the cover and miss warnings are enabled; copy, remake and reflect are off.
        JSONObject warnning = new JSONObject();
        warnning.put("cover", true);
        warnning.put("miss", true);
        warnning.put("copy", false);
        warnning.put("remake", false);
        warnning.put("reflect", false);
        object.put("warning", warnning);
        youtuconfig.put("idcard_only_config", object);
        return true;
    }

    /**
     * 改变闪光灯模式
     *
     * @param modeButton 控制的按钮
     * @param needOpen   是否需要打开闪光灯
     */
    public final void changeFlashMode(ImageButton modeButton, boolean needOpen) {
        // Needs an open camera. Turning on uses torch mode when the camera lists it. The button
        // icon changes after setParameters succeeds, and flashOn then flips. A RuntimeException
        // from the camera is logged and leaves both the icon and the field unchanged.
        if (cameraHolder == null) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", ("changFlashMode cameraHolder is null!"));
            }
            return;
        }
        Camera camera = cameraHolder.getCurrentCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!needOpen) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                modeButton.setBackgroundResource(lightOffResId);
            } else {
                if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode("");
                }
                camera.setParameters(parameters);
                modeButton.setBackgroundResource(lightOnResId);
            }
            flashOn = !flashOn;
        } catch (RuntimeException e) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", ("open flash error!"));
            }
        }
    }

    /**
     * Receives the surface texture and keeps it for onCameraOpenedUi. If the camera permission is
     * already granted, the camera starts at once. Otherwise the request is posted 600 ms later
     * through the mask view: M and later ask for permission, older versions go straight to the
     * grant path. Without a mask view the screen finishes with PermissionError.
     */
    public void startPreview(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.error("BaseFragment", ("startPreview !"));
        }
        boolean hasPermission = false;
        Activity context = getActivity();
        final String[] permissions = CAMERA_PERMISSIONS;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                String packageName = context.getPackageName();
                hasPermission = true;
                for (String permission : permissions) {
                    if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break;
                    }
                }
            } else {
                if (sdkLog.enabled) {
                    AiLog.error("PermissionsHandler", "checkPermissions packageManager is null");
                }
            }
        } else {
            if (sdkLog.enabled) {
                AiLog.error("PermissionsHandler", "checkPermissions context or permissions is null");
            }
        }
        if (hasPermission) {
            onPermissionGranted();
        } else {
            if (maskView != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                        int sdkVersion = Build.VERSION.SDK_INT;
                        if (sdkVersion >= Build.VERSION_CODES.M) {
                            String message = "begin askForPermission the sdk version is" + sdkVersion;
                            if (sdkLog.enabled) {
                                AiLog.debug("BaseFragment", message);
                            }
                            askForPermission();
                        } else {
                            String message = "no need to askForPermission the sdk version is" + sdkVersion;
                            if (sdkLog.enabled) {
                                AiLog.debug("BaseFragment", message);
                            }
                            onPermissionGranted();
                        }
                    }
                };
                maskView.postDelayed(runnable, 600);
            } else {
                finishActivity();
                notifyError("OcrSdk.PermissionError", "mask view is null!");
                SdkLog sdkLog1 = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog1.enabled) {
                    AiLog.error("BaseFragment", ("mask view is null!"));
                }
            }
        }
    }

    /**
     * 模式变成手动模式
     *
     * @param fragment：变成手动模式
     */
    public static void switchToManualMode(BaseFragment fragment) {
        // Static helper taking the fragment. It sets manual mode, which stops frame handling and
        // turns resumeAutoDetect into a no-op, and reports a SwitchToManualMode event. It can show
        // a toast, then resets the mask, shows the shutter button and closes the change-mode
        // dialog.
        fragment.manualMode = true;
        fragment.autoDetectTimeout = false;
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", ("SwitchToManualMode!"));
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("SwitchToManualMode", "SwitchToManualMode");
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        OcrEventListener eventListener = ocrSdkCore.eventListener;
        if (eventListener != null) {
            eventListener.onEventParamMap(map);
        }
        CustomConfigUi customUi = ocrSdkCore.customConfigUi;
        if (customUi != null && customUi.isShowSwitchToManualToast()) {
            fragment.showToast(R.string.txy_ocr_change_mode_manual);
        }
        // 手动模式刷新外框和提示，显示拍照按钮
        fragment.maskView.updateDetectState(0);
        // The tip is looked up by name, ocr_switch_to_manual, in the host activity's package, so
        // that package must define the string.
        String tipsText = fragment.getResources()
                                  .getString(fragment.getResources()
                                                     .getIdentifier("ocr_switch_to_manual", "string",
                                                             fragment.getActivity().getPackageName()));
        fragment.maskView.setMaskTips(tipsText);
        fragment.takePictureButton.setVisibility(View.VISIBLE);
        fragment.localDialogDismiss(fragment.changeModeDialog);
    }

    /**
     * Shows the toast near the top, offset by a quarter of the screen height: a 2400 px tall
     * screen gives a 600 px margin. Without an activity it uses the app context and the default
     * position.
     */
    public final void showToast(int msgId) {
        Activity activity = getActivity();
        final int topMarginRatioDivide = 4;
        OcrSdkCore globalInfo = OcrSdkCore.ConfigHolder.instance;
        Context context = globalInfo.getResContext();
        if (context == null && activity != null) {
            context = activity.getBaseContext();
        }
        if (activity == null) {
            Context commonContext = globalInfo.getAppContext();
            if (commonContext != null) {
                Toast.makeText(commonContext, context.getString(msgId), Toast.LENGTH_SHORT).show();
            }

        } else {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            Point screenSize = new Point(screenWidth, screenHeight);
            int topMargin = screenSize.y / topMarginRatioDivide;
            Toast toast = Toast.makeText(activity.getApplicationContext(), context.getString(msgId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, topMargin);
            toast.show();
        }
    }

    /**
     * 打开裁剪页面处理图片。
     */
    private void startClipImage(String imageBase64, Activity activity) {
        // Hands the image to the shared ClipImageHolder and opens ClipImageActivity. The listener
        // set here receives the result. Success and error both end in onImageCaptured, the error
        // case with the original image, and each of these callbacks clears the holder when done.
        ClipImageHolder clipHolder = ClipImageHolder.SingletonHolder.INSTANCE;
        clipHolder.listener = new ClipImageListener() {
            @Override
            public void onCancel() {
                showingClipWait = false;
                localDialogDismiss(loadingDialog);
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.error("BaseFragment", ("use cancel"));
                }
                showToast(R.string.txy_clip_cancel);
                ClipImageHolder.SingletonHolder.INSTANCE.clear();
            }

            @Override
            public void onSuccess(String imageBase64) {
                onImageCaptured(imageBase64);
                ClipImageHolder.SingletonHolder.INSTANCE.clear();
            }

            @Override
            public void onError(String error) {
                showingClipWait = false;
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                String message = "Clip Error!: " + error;
                if (sdkLog.enabled) {
                    AiLog.error("BaseFragment", message);
                }
                // 裁剪出错时使用原来的图片。
                onImageCaptured(imageBase64);
                ClipImageHolder.SingletonHolder.INSTANCE.clear();
            }

            // The clip page's loading stops the focus animation and sets showingClipWait, which
            // stops frames and keeps onResume from restarting detection until a result arrives.
            @Override
            public void showLoading() {
                stopAutoFocusAnimation();
                showingClipWait = true;
                showDialogInMainThread(loadingDialog);
            }
        };

        // The base64 text is decoded back to raw image bytes for the clip page.
        clipHolder.keepOriginal = false;
        clipHolder.imageData = Base64.decode(imageBase64, Base64.NO_WRAP);
        Intent intent = new Intent(activity, ClipImageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the change-mode, loading and double-side dialogs. Only the change-mode and
        // loading dialogs are cleared, so the double-side dialog object is reused if the view is
        // created again.
        super.onDestroyView();
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.error("BaseFragment", "onDestroyView");
        }
        this.localDialogDismiss(this.changeModeDialog);
        this.changeModeDialog = null;

        this.localDialogDismiss(loadingDialog);
        this.localDialogDismiss(doubleSideDialog);
        loadingDialog = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop 的时候关闭转换弹框
        if (changeModeDialog.isShowing()) {
            localDialogDismiss(changeModeDialog);
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup order: unbind activity events, clear the frame listener under the
        // FrameDataHolder class lock, end the focus animator, release the camera, detach the
        // detection holder's listeners, unload the framework's states, release the album holder,
        // reset the core, and finally tell the event listener when a custom layout was used.
        super.onDestroy();
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.error("BaseFragment", ("onDestroy YtSDKKitFramework deInit"));
        }
        localDialogDismiss(changeModeDialog);
        changeModeDialog = null;

        bindActivityEventListener(true);
        FrameDataHolder frameDataHolder = FrameDataHolder.SingletonHolder.INSTANCE;
        synchronized (FrameDataHolder.class) {
            frameDataHolder.frameListener = null;
        }
        if (maskView != null) {
            ValueAnimator focusAnimator = maskView.focusAnimator;
            if (focusAnimator != null) {
                focusAnimator.end();
                maskView.focusAnimator.removeAllListeners();
                maskView.focusAnimator = null;
            }
        }
        if (cameraHolder != null) {
            cameraHolder.release();
        }

        if (youTuSdkHolder != null) {
            if (youTuSdkHolder.sdkListener != null) {
                youTuSdkHolder.sdkListener = null;
            }
            if (youTuSdkHolder.stateCallback != null) {
                youTuSdkHolder.stateCallback = null;
            }
            k_2.a();
            com.tencent.youtu.sdkkitframework.pub.framework.b framework =
                    com.tencent.youtu.sdkkitframework.pub.framework.b.b();
            try {
                framework.g.lock();
                // States are unloaded and the map cleared only while h is true. h is cleared
                // first, inside the g lock and unlock pair, so a repeated call skips the block.
                if (framework.h) {
                    framework.h = false;
                    for (YtFSMBaseState state : framework.e.values()) {
                        state.unload();
                    }
                    framework.e.clear();
                }
            } finally {
                framework.g.unlock();
            }
            com.tencent.youtu.sdkkitframework.pub.common.d.b = null;
            synchronized (com.tencent.youtu.sdkkitframework.pub.framework.b.class) {
                if (com.tencent.youtu.sdkkitframework.pub.framework.b.j != null) {
                    com.tencent.youtu.sdkkitframework.pub.framework.b.j = null;
                }
            }
        }

        if (clipPhotoHolder != null) {
            Log.e("BaseFragment", "clipPhotoHolder release");
            clipPhotoHolder.release();
        }
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        ocrSdkCore.resetState();
        CustomConfigUi customConfigUi = ocrSdkCore.customConfigUi;

        if (customConfigUi != null && (customConfigUi.getLandscapeLayoutResId() != -2
                                              || ocrSdkCore.customConfigUi.getPortraitLayoutResId() != -2)) {
            OcrEventListener eventListener = ocrSdkCore.eventListener;
            if (eventListener != null) {
                eventListener.onMainViewDestroy();
            }
        }
    }

    public abstract Context getCurrentActivityContext();

    public abstract byte[] changeCurrentFrame(byte[] data, Camera.Size cameraSize);

    /**
     * 通知相机创建必要的参数
     *
     * @return CameraConfig 相机配置信息
     */
    public abstract CameraConfig createCameraConfig();

    /**
     * 初始化相机holder
     */
    public final void initCameraHolder() {
        // Reuses the holder but installs fresh callbacks each call, replacing earlier ones. It
        // must run before openCameraIfAllowed, because the holder is initialised with the
        // subclass's camera config.
        if (cameraHolder == null) {
            cameraHolder = new CameraHolder();
        }

        cameraHolder.setLoggerCallBack(new CameraLoggerCallBack() {
            @Override
            public void logger(String tag, String message) {
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.debug("BaseFragment", message);
                }
            }
        });

        cameraHolder.setEventListener(new CameraEventListener() {
            @Override
            public void onCameraClosed() {
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.debug("BaseFragment", "Camera close success!");
                }
            }

            @Override
            public void onCameraSucceed() {
                onOpenSuccess();
            }

            @Override
            public void onPreviewSucceed() {
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.debug("BaseFragment", "onPreviewSucceed!");
                }
                // Detection is initialised only after the preview is running, because
                // initYouTuSdkFramework passes this camera holder into the framework.
                initYouTuOnMainThread();
                if (cameraHolder != null) {
                    String message = "current camera id: " + cameraHolder.getCameraId();
                    if (sdkLog.enabled) {
                        AiLog.debug("BaseFragment", message);
                    }
                }
            }

            @Override
            public void onAutoFocusSucceed() {
                // 对焦成功1秒后清除对焦标志
                if (maskView != null) {
                    maskView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusing = false;
                            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                            if (sdkLog.enabled) {
                                AiLog.error("BaseFragment", ("isFocusing = false"));
                            }
                        }
                    }, 1000);
                }
                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog.enabled) {
                    AiLog.error("BaseFragment", ("on auto focus succeed!"));
                }
            }

            // 出现错误详情
            @Override
            public void onEventError(int code, String error) {
                // Codes 4, 5 and 6 only log and clear the focusing flag. Code 1 maps to the open
                // error text, 2 to close and 3 to preview. Any other code logs and keeps the open
                // error text. The screen then finishes and InnerOcrError is reported on the UI
                // thread.
                if (code == 4 || code == 5 || code == 6) {
                    SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                    if (sdkLog.enabled) {
                        AiLog.error("BaseFragment", error);
                    }
                    focusing = false;
                    return;
                }

                // 提示用户有错误发生了
                Activity activity = getActivity();
                if (activity != null) {
                    Context context = OcrSdkCore.ConfigHolder.instance.getResContext();
                    if (context == null) {
                        context = getAvailableContext();
                    }
                    final String messageF;
                    if (context == null) {
                        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                        if (sdkLog.enabled) {
                            AiLog.error("CommonUtils", "create error msg, but context is null");
                        }
                        messageF = "error";
                    } else {
                        int errorResId = R.string.txy_ai_camera_open_error;
                        if (code != 1) {
                            if (code == 2) {
                                errorResId = R.string.txy_ai_camera_close_error;
                            } else if (code == 3) {
                                errorResId = R.string.txy_ai_camera_preview_error;
                            } else {
                                SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
                                if (sdkLog.enabled) {
                                    AiLog.error("CommonUtils", "error code");
                                }
                            }
                        }
                        messageF = context.getResources().getString(errorResId);
                    }
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            showErrorAndFinish(messageF);
                        }
                    };
                    activity.runOnUiThread(r);
                }
            }

            private void showErrorAndFinish(String message) {
                finishActivity();
                notifyError("OcrSdk.InnerOcrError", message);
            }

            @Override
            public void onDataFrameCallBack(byte[] data) {
                // Raw preview frames go through the auto-detection path, which drops them while
                // any gate flag is set.
                onFrameData(data);
            }

        });

        CameraConfig cameraConfig = createCameraConfig();
        Context contextF = getCurrentActivityContext();

        cameraHolder.initCameraHolder(contextF, cameraConfig);
    }

    /**
     * Refuses while a dialog has closed the camera, so only the confirm and retake handlers, which
     * clear the flag, can bring it back.
     */
    public final void openCameraIfAllowed() {
        if (cameraClosedForDialog) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", ("close camera already!"));
            }
            return;
        }
        if (cameraHolder != null) {
            Context contextF = getCurrentActivityContext();
            cameraHolder.openCamera(contextF);
        }
    }

    /**
     * 当相机打开成功，没有错误发生时调用。
     */
    public final void onOpenSuccess() {
        // Camera callbacks can arrive off the UI thread, so view work is posted; nothing happens
        // when the fragment is detached.
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.debug("BaseFragment", "onOpenSuccess!");
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                onCameraOpenedUi();
            });
        }
    }

    private void onCameraOpenedUi() {
        // Sizes views through the subclass first. Mode 0 forces manual mode. The preview starts
        // only when startPreview has stored a texture and textureView exists. The mask's centre
        // rectangle is reported to the event listener as CenterMarkRect.
        setCurrentSize();

        if (modeType == 0) {
            manualMode = true;
        }
        if (this.surfaceTexture != null && cameraHolder != null) {
            if (textureView != null) {
                cameraHolder.startPreviewWithTexture(textureView, surfaceTexture);
            }
        }

        if (maskView != null) {
            Rect previewRect = maskView.getCenterMarkRect();
            //上报事件当前视图信息
            HashMap<String, Object> event = new HashMap<>();
            event.put("CenterMarkRect", previewRect);
            OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
            OcrEventListener mEventListener = ocrSdkCore.eventListener;
            if (mEventListener != null) {
                mEventListener.onEventParamMap(event);
            }
        }
    }

    /**
     * Grabs the next single preview frame; a RuntimeException from a released or busy camera is
     * logged instead of thrown.
     */
    public final void setOneShotPreviewCallback() {
        if (cameraHolder == null) {
            return;
        }
        try {
            Camera camera = cameraHolder.getCurrentCamera();
            if (camera != null) {
                camera.setOneShotPreviewCallback(this::onOneShotPreview);
            }
        } catch (RuntimeException e) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            String message = "sendEventTakePhoto error, e: " + e.getLocalizedMessage();
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", message);
            }
        }
    }

    /**
     * 拍摄照片返回数据
     */
    private void onOneShotPreview(byte[] data, Camera camera) {
        // Clears the timeout flag and transforms the frame through the subclass. The result is
        // read as NV21 at the mask's preview rectangle size, so changeCurrentFrame must return
        // data of those dimensions. A OneShotEventTask is handed to the framework, and the image
        // is compressed and sent to reviewBestImage.
        autoDetectTimeout = false;

        if (this.cameraHolder == null) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", "take one shot for cameraHolder is null!");
            }
            return;
        }
        byte[] newData = this.changeCurrentFrame(data, this.cameraHolder.getCameraSize());

        Rect previewRect = maskView.getPreViewRect();
        if (previewRect != null && newData != null) {
            YuvImage yuvImage = new YuvImage(newData, ImageFormat.NV21, previewRect.width(), previewRect.height(), null);
            if (youTuSdkHolder != null) {
                com.tencent.youtu.sdkkitframework.pub.framework.b.b().a(new OneShotEventTask(youTuSdkHolder));
            } else {
                SdkLog sdkLog2 = SdkLog.DebugConfig.INSTANCE;
                if (sdkLog2.enabled) {
                    AiLog.error("BaseFragment", "take one shot for youTuSdkHolder is null!");
                }
            }

            onFrameData(yuvImage);
            // The transformed frame is also passed to FrameDataHolder on both paths, including
            // when the rectangle or data is null.
            FrameDataHolder.SingletonHolder.INSTANCE.onFrame(newData);
            return;
        }
        FrameDataHolder.SingletonHolder.INSTANCE.onFrame(newData);
        SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
        if (sdkLog.enabled) {
            AiLog.error("BaseFragment", ("previewRect or newData is null!"));
        }
    }

    /**
     * 在UI线程打开裁剪页面，没有Activity时直接返回图片。
     */
    public final void handleImage(String imgBase64) {
        // With an activity the clip page opens on the UI thread; without one the image is sent on
        // directly, skipping clipping.
        final String imgBase64F = imgBase64;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    startClipImage(imgBase64F, activity);
                }
            });
        } else {
            onImageCaptured(imgBase64);
        }
    }

    /**
     * 压缩为jpg编码后进入最优图片确认流程
     */
    public final void onFrameData(YuvImage yuvImage) {
        // JPEG compression choice: without a config, level 1. With the ratio option, quality is
        // the ratio times 100, rounded: 0.85 gives 85. Otherwise compress level ordinal 1 gives
        // level 2 and any other gives 1. A null result reports InnerOcrError and stops.
        OcrSDKConfig ocrSDKConfig = OcrSdkCore.ConfigHolder.instance.ocrSdkConfig;
        byte[] dataJpg = null;
        if (ocrSDKConfig == null) {
            dataJpg = ImageCompressUtils.doCompressYuvImage(yuvImage, 1);
        } else {
            if (ocrSDKConfig.isUseCompressRatioInsteadOfLevel()) {
                //用比例替换压缩级别
                dataJpg = ImageCompressUtils.doCompressYuvImageByQuality(yuvImage, Math.round(ocrSDKConfig.getCompressionRatio() * 100.0F));

            } else {
                int compressLevelInt = ocrSDKConfig.getCompressLevel().ordinal() == 1 ? 2 : 1;
                dataJpg = ImageCompressUtils.doCompressYuvImage(yuvImage, compressLevelInt);
            }

        }
        if (dataJpg == null) {
            notifyError("OcrSdk.InnerOcrError", "error for get CompressYuvImage!");
            return;
        }
        String imgBase64 = Base64.encodeToString(dataJpg, Base64.NO_WRAP);

        reviewBestImage(imgBase64);
    }

    public final void onFrameData(byte[] data) {
        // Frames are dropped in manual mode, after a timeout, while focusing, without a camera
        // holder, and while clipping or a confirm dialog is pending.
        if (manualMode || autoDetectTimeout || focusing) {
            return;
        }
        if (cameraHolder == null) {
            return;
        }
        if (showingClipWait || doubleSideChanging) {
            // 正在裁切或确认图片，不发送数据
            return;
        }
        byte[] newData = changeCurrentFrame(data, cameraHolder.getCameraSize());

        Rect previewRect = maskView.getPreViewRect();

        // The frame and its size are written into the framework's c fields, and the current state
        // b gets update, only while h is true. All of this runs between g.lock() and g.unlock(),
        // with the unlock in finally so an exception from update still releases it.
        if (youTuSdkHolder != null && previewRect != null && newData != null) {
            int previewWidth = previewRect.width();
            int previewHeight = previewRect.height();
            k_2.a();
            com.tencent.youtu.sdkkitframework.pub.framework.b framework =
                    com.tencent.youtu.sdkkitframework.pub.framework.b.b();
            try {
                com.tencent.youtu.sdkkitframework.pub.common.d.a(com.tencent.youtu.sdkkitframework.pub.framework.b.i,
                        (Object) ("update isstarted:" + framework.h));
                framework.g.lock();
                if (framework.h) {
                    com.tencent.youtu.sdkkitframework.pub.framework.b.a frame = framework.c;
                    frame.a = newData;
                    frame.b = previewWidth;
                    frame.c = previewHeight;
                    frame.d = 1;
                    YtFSMBaseState currentState = framework.b;
                    if (currentState != null) {
                        currentState.update(newData, previewWidth, previewHeight, 1);
                    }
                }
            } finally {
                framework.g.unlock();
            }
        }
        // FrameDataHolder receives every frame that passed the gates, whether or not the framework
        // took it.
        FrameDataHolder.SingletonHolder.INSTANCE.onFrame(newData);
    }

    /**
     * The animator is touched only on the UI thread; nothing happens when detached.
     */
    public final void stopAutoFocusAnimation() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::cancelFocusAnimation);
        }
    }

    /**
     * Cancels only while the mask reports an animation in progress; the flag is cleared before
     * cancel and the view redrawn so the focus ring disappears.
     */
    private void cancelFocusAnimation() {
        if (maskView != null) {
            ValueAnimator focusAnimator = maskView.focusAnimator;
            if (focusAnimator != null && maskView.focusAnimating) {
                maskView.focusAnimating = false;
                focusAnimator.cancel();
                maskView.invalidate();
            }
        }
    }

    /**
     * OCR模式下的超时处理。
     */
    public final void handleAutoModeTimeout() {
        // Token-mode double-sided capture shows the timeout text in the error colour, then
        // schedules TimeoutExitRunnable after one second through the mask view. Every other case
        // finishes the screen and reports AutoModeTimeOut with the timeout message.
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        DoubleSideConfig doubleSideConfig = ocrSdkCore.getDoubleSideConfig();
        if (doubleSideConfig != null && doubleSideConfig.isOcrTokenMode()) {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", ("OCR Mode is timeout!"));
            }
            ProcessListener processListener = ocrSdkCore.insideEventCallBack;
            if (processListener != null) {
                OcrProcessModeHelper.InsideEventCallBack modeHelper = ((OcrProcessModeHelper.InsideEventCallBack) processListener);
                if (sdkLog.enabled) {
                    AiLog.debug("OcrProcessModeHelper", "event EVENT_AUTO_TIME_OUT！");
                }
                // 更新Tips
                String timeoutMsg = modeHelper.outer.getResString(com.tencent.ocr.sdk.R.string.txy_ocr_mode_time_out_exit);
                OcrSDKKitBase.getInstance().updateTipsTxtAndColor(timeoutMsg, true, modeHelper.outer.getResColor(com.tencent.ocr.sdk.R.color.txy_ocr_pro_mode_error));
                OcrSDKKitBase.getInstance().postEventRunnable(new TimeoutExitRunnable(modeHelper), 1000);
            } else {
                if (sdkLog.enabled) {
                    AiLog.error("BaseFragment", "insideEventCallBack is null");
                }
            }
        } else {
            SdkLog sdkLog = SdkLog.DebugConfig.INSTANCE;
            if (sdkLog.enabled) {
                AiLog.error("BaseFragment", ("not ocr mode is timeout!"));
            }
            finishActivity();
            notifyError("OcrSdk.AutoModeTimeOut", getString(R.string.txy_auto_mode_time_out_error));
        }
    }

    public abstract void updateStatusBar(int colorId);

    /**
     * Reports the error to the result callback when present and always to the double-side error
     * path, then resets the core state, so any error ends the current single- or double-sided
     * process.
     */
    public void notifyError(String code, String msg) {
        OcrSdkCore ocrSdkCore = OcrSdkCore.ConfigHolder.instance;
        OcrCallback sendErrorListener = ocrSdkCore.resultCallback;
        if (sendErrorListener != null) {
            ((OcrSDKKit.OcrSdkKitCallback) sendErrorListener).onError(code, msg);
        }
        OcrSDKKitBase.getInstance().onDoubleSideError(code, msg);
        ocrSdkCore.resetState();
    }
}
