/*
 * Runs a face liveness capture screen: once permissions are granted it builds the views, asks a
 * view model to open a bio-detection session, starts a camera preview through a media recorder,
 * and passes preview frames to a detection helper. A single volatile state number (1 ready, 2 face
 * found, 3 capturing, 4 collection done, 5 failed), set only through setState, decides what the
 * screen shows and whether frames are analysed. In state 3 the background steps through a list of
 * colour items, fading between them, while a progress bar fills and a video may be recorded. The
 * outcome arrives as a bus event that either resets to state 1 or opens an upload screen, whose
 * result is passed back to the caller. Objects holding GL resources are released on the recorder's
 * GL thread in onPause and onDestroy.
 */
package com.netease.mkey.facedetect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.netease.glav.CameraPreviewCallBack;
import com.netease.glav.record.MediaRecord;
import com.netease.glav.record.cameraview.CameraException;
import com.netease.glav.record.cameraview.CameraListener;
import com.netease.glav.record.cameraview.CameraView;
import com.netease.glav.record.cameraview.PictureResult;
import com.netease.glav.record.cameraview.VideoRecorder;
import com.netease.glav.record.cameraview.VideoResult;
import com.netease.mkey.R;
import com.netease.mkey.facedetect.event.FaceRecognizeDoneEvent;
import com.netease.mkey.facedetect.model.RgbItem;
import com.netease.mkey.facedetect.render.FrameRenderProcessor;
import com.netease.mkey.facedetect.verify.FaceDetectViewModel;
import com.netease.mkey.facedetect.view.CoverageClearView;
import com.netease.mkey.facedetect.view.CoverageMaskView;
import com.netease.mkey.facedetect.view.ImageProgressView;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.log.loghub.business.FaceDetectParam;
import com.netease.mkey.pagelog.tracker.PageItem;
import com.netease.mkey.pagelog.tracker.TrackedActivity;
import com.netease.mkey.util.PreferenceStore;
import com.netease.mkey.util.VideoFileNamer;
import com.netease.mkey.widget.DialogManager;
import com.netease.permission.PermissionCallback;
import com.netease.permission.PermissionManager;
import com.netease.permission.core.RxPermissions;
import com.netease.permission.PermissionCallbackAdapter;
import com.netease.permission.PermissionRequest2;

import app.display.NotchUtils;
import app.toast2.ToastHelper;
import app.common.lib.core.ui.StatusBarUtil;
import app.util.AndroidVersion;
import app.util.EventBusUtils;
import app.io.file.FileUtils;
import app.log2.LogHelper;
import app.screen.ScreenUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人脸识别页面
 */

public class FaceDetectActivity extends TrackedActivity {
    private CameraView cameraView;
    private FrameLayout coverageLayout;//覆盖区域
    private TextView descLightText;//人脸识别中提示区域
    private TextView hintLightText;//识别前提示
    private View backgroundView;//背景
    private CoverageClearView coverageClearView;
    private CoverageMaskView coverageMaskView;
    private ImageProgressView personProgressView;//姿态

    private ImageView backButton;
    private View measureView;
    /**
     * Zero means unknown; getScreenWidth then falls back to ScreenUtil.screenWidth when computing
     * the coverage fractions.
     */
    private float screenWidth = 0;
    /**
     * Bottom edge of measureView, set once by the global layout listener in initViews; while zero,
     * getMeasureBottom falls back to the screen height.
     */
    private float measureBottom = 0;
    private ValueAnimator progressAnimator;//人脸识别中

    /**
     * Set by onPause when a recorder exists; onResume uses it to restart at state 1, and onDestroy
     * uses it to avoid stopping a preview that onPause already stopped.
     */
    boolean paused = false;
    private MediaRecord mediaRecord = null;
    private String videoPath;

    /**
     * Created inside the preview callback on the first frame, and again after releaseFaceDetector
     * nulls it; it renders every preview texture and owns framebuffers, so it is released through
     * postOnGLThread.
     */
    private FrameRenderProcessor faceDetector = null;

    /**
     * Position in colorItems of the step on screen; beginColorSequence sets -1 so the first
     * advance, which increments before use, lands on 0.
     */
    private int currentIndex;
    private List<RgbItem> colorItems; //动态数据
    /**
     * Written on the main thread by setState but read by the preview callback and processFrame, so
     * it is volatile.
     */
    private volatile int state; //1/2/3/4/5

    /**
     * True only after startRecord returned without throwing; onVideoTaken clears it, and onDestroy
     * stops the recorder only while it is set.
     */
    private volatile boolean recording = false;
    /**
     * Built lazily by getFrameProcessor and registered with mediaRecord; releaseFrameProcessor
     * nulls it on the GL thread, so the next getFrameProcessor call builds a fresh helper.
     */
    private FaceDetectHelper frameProcessor = null;
    private FaceDetectViewModel faceViewModel;
    private Handler handler;
    private int statusBarHeight;
    /**
     * Set when a frame enters processFrame and cleared on the main thread after its result is
     * handled, so the preview callback skips frames while a result is still pending.
     */
    private volatile boolean frameBusy = false;
    private ObjectAnimator backgroundAnimator;
    private String usageType;
    private String countryCode;
    private String mobileNum;

    /**
     * Set at the end of init; until then every onResume asks for permissions again.
     */
    private boolean initialized;

    /**
     * Called when a colour item shown without a fade has been held for its time: the helper's
     * queue is touched first, then the next item is shown.
     */
    private void onColorStepDone() {
        if (frameProcessor != null) {
            frameProcessor.touchQueue();
        }
        advanceColorSequence();
    }

    /**
     * Opens the screen for a result; the caller gets one of the result codes set here through its
     * own onActivityResult with requesetCode. The three strings travel as extras read back by
     * readIntentExtras.
     */
    public static void start(Activity activity, String countryCode, String mobileNum, String usageType, int requesetCode) {
        Intent intent = new Intent(activity, FaceDetectActivity.class);
        intent.putExtra("usageType", usageType);
        intent.putExtra("countryCode", countryCode);
        intent.putExtra("mobileNum", mobileNum);
        activity.startActivityForResult(intent, requesetCode);
    }

    private void readIntentExtras() {
        usageType = getIntent().getStringExtra("usageType");
        countryCode = getIntent().getStringExtra("countryCode");
        mobileNum = getIntent().getStringExtra("mobileNum");
    }

    /**
     * Called on the preview thread from processFrame; the work is posted to the main thread so
     * state changes and view updates happen there. In state 1 result 0 moves to state 2 and any
     * other result shows a hint, for example 3 keeps state 1 with the "come closer" hint; in state
     * 3 any non-zero result fails the capture. Results in other states only clear frameBusy.
     */
    private void handleDetectResult(final int result) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (state == 1) { //人脸检测
                    if (result == 0) {
                        setState(2);
                    } else {
                        showDetectHint(result);
                    }
                } else if (state == 3) {          //人脸认证中
                    if (result != 0) {
                        setState(5);
                    }
                }
                // Cleared last, after any state change, so the next frame is analysed under the
                // new state.
                frameBusy = false;
            }
        });
    }

    /**
     * Runs only when both the recorder and the helper exist; the helper is released on the GL
     * thread, and a failing release is printed and leaves the field set.
     */
    private void releaseFrameProcessor() {
        if (mediaRecord != null && frameProcessor != null) {
            mediaRecord.postOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        frameProcessor.release();
                        frameProcessor = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same pattern for the renderer: after its framebuffers are freed the field is nulled, so
     * processPreview builds a new renderer on its next frame.
     */
    private void releaseFaceDetector() {
        //release attached opengl es resources.
        if (mediaRecord != null && faceDetector != null) {
            mediaRecord.postOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        faceDetector.releaseFramebuffers();
                        faceDetector = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Starts the state 3 colour sequence from a clean mask and empty progress, taking the current
     * colour list from the view model.
     */
    private void beginColorSequence() {
        coverageMaskView.setColor(0);
        coverageMaskView.setVisibility(View.VISIBLE);
        personProgressView.setPercent(0f);
        personProgressView.setVisibility(View.VISIBLE);
        currentIndex = -1;
        colorItems = faceViewModel.getRgbItems();
        advanceColorSequence();
    }

    /**
     * Each call moves one item forward and returns at once unless state is 3, which ends the chain
     * of delayed calls after a reset or timeout. Item 0 is shown at once; each later item fades in
     * from the previous colour over the previous item's step_time and is then held for its own
     * time. Example with three items of time 1000 and step_time 300: 1000 hold, 300 fade, 1000
     * hold, 300 fade, 1000 hold, then state 4 after 3600 ms.
     */
    private void advanceColorSequence() {
        if (state != 3) {
            return;
        }
        currentIndex++;
        if (currentIndex >= 0 && currentIndex < colorItems.size()) {
            if (currentIndex == 0) {
                showColorItem(colorItems.get(currentIndex));
            } else {
                RgbItem lastItem = colorItems.get(currentIndex - 1);
                final RgbItem nextItem = colorItems.get(currentIndex);
                // A fade needs a previous item with a positive step_time; without one the next
                // colour is set at once, and a null next item is skipped by recursing.
                if (lastItem != null && lastItem.step_time > 0 && nextItem != null) {
                    backgroundAnimator = ObjectAnimator.ofInt(backgroundView, "backgroundColor", lastItem.getColor(), nextItem.getColor());
                    backgroundAnimator.setEvaluator(new ArgbEvaluator());
                    backgroundAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (frameProcessor != null) {
                                // The helper's queue is started only once the fade ends, and
                                // touched when the hold time ends.
                                frameProcessor.startQueue();
                            }
                            // The hold uses the shared handler, so resetDetection, onPause and
                            // onDestroy can drop it with removeCallbacksAndMessages.
                            handler.postDelayed(() -> advance(), nextItem.time);
                        }

                        private void advance() {
                            if (frameProcessor != null) {
                                frameProcessor.touchQueue();
                            }
                            advanceColorSequence();
                        }
                    });
                    backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The mask follows each interpolated colour; the text theme turns dark
                            // only when the background, which the animator writes through its
                            // backgroundColor property, is exactly white.
                            coverageMaskView.setColorWithTransparency((Integer) animation.getAnimatedValue());
                            Drawable bg = backgroundView.getBackground();
                            if (bg instanceof ColorDrawable) {
                                if (((ColorDrawable) bg).getColor() == Color.WHITE) {
                                    setDarkTheme(true);
                                } else {
                                    setDarkTheme(false);
                                }
                            }
                        }
                    });
                    backgroundAnimator.setDuration(lastItem.step_time);
                    backgroundAnimator.start();
                } else if (nextItem != null) {
                    showColorItem(colorItems.get(currentIndex));
                } else {
                    advanceColorSequence();
                }
            }
        } else {
            // Past the last item the dark theme is restored and state 4 ends the collection.
            setDarkTheme(true);
            setState(4);
        }
    }

    /**
     * Only when the manufacturer equals "Xiaomi", ignoring case, the hidden Window.addExtraFlags
     * method is called by reflection with a fixed flag mask; any failure, including a missing
     * method, is logged and ignored.
     */
    private void addExtraWindowFlags() {
        // 小米手机：通过反射调用 Window.addExtraFlags 设置额外的窗口标志
        try {
            boolean MIUI = false;
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                MIUI = manufacturer.equalsIgnoreCase("Xiaomi");
            }
            if (MIUI) {
                Class<?> layoutParamsClass = Window.class;
                Method addFlagsMethod = layoutParamsClass.getMethod("addExtraFlags", new Class[]{int.class});
                addFlagsMethod.invoke(getWindow(),
                        0x00000400 | 0x00000200 | 0x00000100);
            }
        } catch (Exception e) {
            LogHelper.debug("FaceDetect", "addExtraFlags not found.");
        }
    }

    /**
     * true gives dark text and the dark back icon for light backgrounds; false gives white text
     * and the white icon.
     */
    private void setDarkTheme(boolean dark) {
        if (dark) {
            int darkTextColor = ContextCompat.getColor(this, R.color.face_detect_text_color);
            hintLightText.setTextColor(darkTextColor);
            descLightText.setTextColor(darkTextColor);
            backButton.setBackgroundResource(R.drawable.ic_back_deep);
        } else {
            hintLightText.setTextColor(Color.WHITE);
            descLightText.setTextColor(Color.WHITE);
            backButton.setBackgroundResource(R.drawable.ic_back_white);
        }
    }

    /**
     * Cancels both animators and every pending handler callback, including timeoutTask, which
     * showReadyState posts again once setState(1) runs. Recording is stopped and the helper
     * released before the return to state 1.
     */
    private void resetDetection() {
        if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
            backgroundAnimator.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        stopRecording();
        releaseFrameProcessor();
        setState(1);
    }

    /**
     * The colour is set at once rather than faded; after colorItem.time ms onColorStepDone moves
     * on. A null item is skipped.
     */
    private void showColorItem(RgbItem colorItem) {
        if (colorItem != null) {
            final int color = colorItem.getColor();
            backgroundView.setBackgroundColor(color);
            if (frameProcessor != null) {
                frameProcessor.startQueue();
            }
            coverageMaskView.setColorWithTransparency(color);
            //处理帧
            handler.postDelayed(() -> onColorStepDone(), colorItem.time);
        } else {
            advanceColorSequence();
        }
    }

    /**
     * Turns the helper's bypass-action flag on (showReadyState turns it off), starts the colour
     * sequence and a progress bar over the total duration, and records video only when the view
     * model reports it available.
     */
    private void startCapture() {
        hintLightText.setText("请保持姿势不变");
        hintLightText.setVisibility(View.VISIBLE);
        getFrameProcessor().setBypassAction(true);
        beginColorSequence();
        startProgressAnimation(getTotalDuration(faceViewModel.getRgbItems()));
        if (faceViewModel.isAvailable()) {
            startRecording();
        }
    }

    private void startRecording() {
        try {
            // The recorder gets the same total duration as the progress bar; when that duration
            // ends the listener dismisses the loading dialog and stops recording.
            mediaRecord.startRecord(createVideoPath(), 100000, getTotalDuration(faceViewModel.getRgbItems()), new VideoRecorder.VideoDurationFinishListener() {
                @Override
                public void onFinish() {
                    DialogManager.dismissLoading();
                    stopRecording();
                }
            });
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //進度
    private void startProgressAnimation(long totalDuration) {
        // The progress view goes from 0 to 1 over the whole sequence; the animator is kept in a
        // field so resetDetection and onDestroy can cancel it.
        personProgressView.setVisibility(View.VISIBLE);
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float frame = (float) animation.getAnimatedValue();
                personProgressView.setPercent(frame);
            }
        });
        progressAnimator.setDuration(totalDuration);
        progressAnimator.start();
    }

    /**
     * Any pending timeout is replaced; the limit in seconds comes from the helper, or 30 when none
     * exists, so 30 gives 30000 ms.
     */
    private void scheduleTimeout() {
        handler.removeCallbacks(timeoutTask);
        int timeoutSeconds = frameProcessor != null ? frameProcessor.getFaceActionMaxTime() : 30;
        handler.postDelayed(timeoutTask, timeoutSeconds * 1000L);
    }

    private void startPreview() {
        mediaRecord.startVideoPreview(cameraView, true, null);
    }

    /**
     * Also called when nothing is recording, from resetDetection and the duration listener;
     * exceptions from the recorder are printed and ignored.
     */
    private void stopRecording() {
        try {
            mediaRecord.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //1 活体检测准备
    //2 检测成功
    //3 录入倒计时
    //4 录入完成
    //5 录入失败
    private void setState(int state) {
        // Stored before the switch because startCapture, advanceColorSequence and the preview
        // callback read the field while the case runs.
        this.state = state;
        switch (state) {
            case 1: //开启认证服务
                showReadyState();
                break;
            case 2://检测成功
                showFlashPrompt();
                break;
            case 3://录入
                startCapture();
                break;
            case 4://录入完成
                // With recording available a cancellable loading dialog waits for the recording to
                // end, and cancelling fails the capture and closes the screen; otherwise
                // collection is finished directly.
                if (faceViewModel.isAvailable()) {
                    DialogManager.showLoadingDialog(FaceDetectActivity.this, "请等待...", true, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setState(5);
                            finish();
                        }
                    });
                } else {
                    showWaitDialog();
                }
                break;
            case 5: //录入失败
                // The reset ends in setState(1), so after a failure the field reads 1 again.
                resetDetection();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the prompt that the screen will flash, then enters state 3 one second later.
     */
    private void showFlashPrompt() {
        showHint("屏幕即将闪烁，请保持姿势不变");
        handler.postDelayed(()->startDetection(), 1000);
    }

    /**
     * Collection is finished 500 ms later, on the executor reached through Schedulers.computation(). The
     * loading dialog shows meanwhile.
     */
    private void showWaitDialog() {
        // Reached from state 4 without recording, or from onVideoTaken once a recording in state 3
        // or 4 ends; finishCollect is called before tryFinish.
        Schedulers.computation().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                getFrameProcessor().finishCollect();
                getFrameProcessor().tryFinish();
            }
        }, 500, TimeUnit.MILLISECONDS);
        DialogManager.showLoadingWithMessage(this, "请等待...");
    }

    /**
     * Read from the camera on the first processed frame and cached; onResume clears it so the
     * camera in use is read again.
     */
    private Camera.CameraInfo cameraInfo = null;

    private void processFrame(
            int texId,
            int width,
            int height,
            int timestamp,
            boolean shouldDetect) {
        // Cleared only by handleDetectResult on the main thread.
        frameBusy = true;
        if (cameraInfo == null && cameraView.getCameraId() != -1) {
            try {
                this.cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraView.getCameraId(), this.cameraInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Camera.CameraInfo cameraInfo = this.cameraInfo;
        // Mirroring stays on when the camera info can't be read; otherwise only a front camera
        // whose orientation is not 90 is mirrored, so front at 270 mirrors and front at 90 or any
        // back camera does not.
        boolean needFlip = true;
        if (cameraInfo != null) {
            needFlip = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.orientation != 90;
        }
        getFrameProcessor().setVideoSize(height, width);
        // The helper gets the coverage box, the current state and the current background colour
        // with each frame.
        int result = getFrameProcessor().detectFrame(texId, width, height, timestamp, needFlip, computeCoverage(height, width), shouldDetect, state, getBackgroundColorItem());
        handleDetectResult(result);
    }

    /**
     * Places the back button 5 dp below the notch height; skipped while that height is still 0.
     */
    private void adjustBackButtonMargin() {
        if (statusBarHeight == 0) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        layoutParams.topMargin = statusBarHeight + ScreenUtil.dpToPx(5.0f);
        backButton.setLayoutParams(layoutParams);
    }

    private void init() {
        // The layout must exist before initViews, and the extras must be read before
        // observeDetectResult sends countryCode and mobileNum.
        setContentView(R.layout.activity_face_detect);
        setupWindow();
        initViews();
        readIntentExtras();
        observeDetectResult();
        // The handler must exist before the session result arrives, since setState(1) schedules
        // the timeout on it.
        initData();
        setupMediaRecord();
        initialized = true;
    }

    private void initData() {
        handler = new Handler();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(view -> onBackClick(view));
        measureView = findViewById(R.id.v_measure_screenHeight);
        // Runs once, removing itself: it records the notch height and measureView's bottom, hides
        // the initial cover 500 ms later and adjusts the back button.
        measureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                statusBarHeight = NotchUtils.getNotchHeightForView(FaceDetectActivity.this, measureView);
                measureBottom = measureView.getY() + measureView.getHeight();
                measureView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.v_init_cover).setVisibility(View.GONE);
                    }
                }, 500);
                measureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adjustBackButtonMargin();
            }
        });
        cameraView = (CameraView) findViewById(R.id.camera);
        coverageLayout = (FrameLayout) findViewById(R.id.fl_coverage);
        hintLightText = (TextView) findViewById(R.id.tv_hint_light);
        backgroundView = findViewById(R.id.view_bg);
        coverageClearView = (CoverageClearView) findViewById(R.id.view_coverage_clear);
        coverageMaskView = (CoverageMaskView) findViewById(R.id.view_coverage_mask);
        personProgressView = (ImageProgressView) findViewById(R.id.ipv_person);
        descLightText = (TextView) findViewById(R.id.tv_desc_light);
    }

    /**
     * Packs the current background colour into an RgbItem, dropping alpha; white is used when the
     * background is not a plain colour drawable.
     */
    private RgbItem getBackgroundColorItem() {
        int color = Color.WHITE;
        Drawable background = backgroundView.getBackground();
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable) background).getColor();
        }
        RgbItem rgbItem = new RgbItem(Color.red(color), Color.green(color), Color.blue(color));
        return rgbItem;
    }

    /**
     * Synchronized because both the preview thread, through processFrame, and the main thread call
     * it. Action parameters are applied only when already loaded, and the helper is registered
     * only when the recorder exists.
     */
    private synchronized FaceDetectHelper getFrameProcessor() {
        if (frameProcessor == null) {
            frameProcessor = new FaceDetectHelper(this);
            if (faceViewModel != null && faceViewModel.getActionParam() != null) {
                frameProcessor.setDetectParams(faceViewModel.getActionParam());
            }
            if (mediaRecord != null) {
                mediaRecord.addFrameProcessor(frameProcessor);
            }
        }
        return frameProcessor;
    }

    /**
     * Returns the coverage frame as fractions [left, top, right, bottom], x by screen width and y
     * by measureBottom. Example: left 100 and width 880 on a 1080 width give 0.093 and 0.907; top
     * 300 and height 900 over 2000 give 0.15 and 0.6.
     */
    private float[] computeCoverage(int width, int height) {
        float screenWidth = getScreenWidth();
        float measureBottom = getMeasureBottom();
        float[] coverage = new float[4];
        coverage[0] = coverageLayout.getLeft() * 1.0f / screenWidth;
        coverage[1] = coverageLayout.getTop() * 1.0f / measureBottom;
        coverage[2] = (coverageLayout.getWidth() + coverageLayout.getLeft()) * 1.0f / screenWidth;
        coverage[3] = (coverage[1] * measureBottom + coverageLayout.getHeight()) * 1.0f / measureBottom;
        return coverage;
    }

    private float getMeasureBottom() {
        return measureBottom == 0 ? ScreenUtil.screenHeight : measureBottom;
    }

    private float getScreenWidth() {
        return screenWidth == 0 ? ScreenUtil.screenWidth : screenWidth;
    }

    private String createVideoPath() {
        // Kept in videoPath so onVideoTaken can delete the file and onEvent can pass it on.
        videoPath = VideoFileNamer.buildVideoFilePath();
        return videoPath;
    }

    private void showDetectHint(int result) {
        // Hints show only while waiting for a face; codes not listed leave the previous hint.
        if (state != 1) {
            return;
        }
        switch (result) {
            case 1://无人脸
                showHint("请保持人脸在检测框内");
                break;
            case 2:
                showHint("未检测到人脸");
                break;
            case 3://人脸不足
                showHint("请靠近一点");
                break;
            case 4:// 多人脸
                showHint("请保持一个人脸在屏幕内");
                break;
            case 5://光线不足
                showHint("光线不足");
                break;
            case 6://光线过强
                showHint("光线过强");
                break;
            case 30://超时
                showHint("已超时，请重试");
                break;
            case 60://请保持静止
                showHint("请保持静止");
                break;
            case 70://请勿遮挡
                showHint("请勿遮挡");
                break;
            case 80://请面向屏幕
                showHint("请面向屏幕");
                break;
            case 10:
            case 15:
                // Codes 10 and 15 ask for one of two actions, chosen by whether the helper's
                // current face action is 0.
                if (getFrameProcessor().getCurrentFaceAction() == 0) {
                    showHint("请眨眨眼");
                } else {
                    showHint("请张开嘴");
                }
                break;
        }
    }


    //显示光圈
    private void showReadyState() {
        // Back in the ready state the bypass flag is off, the background is white with a circular
        // clear area, the mask is hidden and the timeout starts again.
        getFrameProcessor().setBypassAction(false);

        backButton.setImageResource(R.drawable.ic_back_deep);
        hintLightText.setVisibility(View.VISIBLE);
        hintLightText.setText("请将脸部对准识别区域");
        backgroundView.setBackgroundColor(Color.WHITE);
        coverageClearView.setCircle(true);
        coverageMaskView.setVisibility(View.GONE);
        setDarkTheme(true);
        scheduleTimeout();
    }

    //定时后台
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Failing first runs resetDetection, whose showReadyState posts this task again; the
            // removeCallbacks below drops that repost before the screen closes with result code
            // 40024.
            setState(5);
            setResult(40024);
            handler.removeCallbacks(timeoutTask);
            finish();
        }
    };


    private PreferenceStore mPreferenceStore = new PreferenceStore(AppBase.getContext());

    private void setupMediaRecord() {
        MediaRecord.MediaRecordPara para = new MediaRecord.MediaRecordPara();
        para.setContext(getApplicationContext());
        // The recorder uses the application context, and the preview starts before the callbacks
        // are attached.
        mediaRecord = new MediaRecord(para);
        startPreview();
        mediaRecord.setCameraPreviewCallBack(new CameraPreviewCallBack() {
            @Override
            public int processPreview(int texId, float[] mtx, int width, int height) {
                // Built inside the callback on the first frame after start or after release.
                if (faceDetector == null) {
                    faceDetector = new FrameRenderProcessor(getApplicationContext(), mediaRecord);
                }
                int targetTexId = -1;
                // The rendered texture is returned for display, while detection below works on the
                // original texture.
                targetTexId = faceDetector.render(texId, height, width, 0, true);

                // Frames are analysed only in states 1 and 3 and only with no result pending, so
                // shouldDetect is always true here.
                if (!frameBusy && (state == 1 || state == 3)) {
                    processFrame(texId, width, height, 0, state == 1 || state == 3);
                }
                return targetTexId;
            }
        });
        mediaRecord.addCameraViewListener(new CameraListener() {
            @Override
            public void onCameraError(CameraException exception) {
                super.onCameraError(exception);
                // Only reason 1 closes the screen with a toast; other camera errors are ignored.
                if (exception != null
                        && exception.getReason() == 1) {
                    ToastHelper.show(AppBase.getContext(), "相机打开失败");
                    finish();
                }
            }

            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
            }

            @Override
            public void onVideoFailure(VideoResult video, Throwable throwable) {
                super.onVideoFailure(video, throwable);
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                super.onVideoTaken(result);
                // Ignored once the screen is closing. A recording that ended during capture or
                // collection finishes the collection; any other recording, such as one stopped by
                // a reset, is deleted.
                if (!isFinishing() && !isDestroyed()) {
                    recording = false;
                    if (state == 3 || state == 4) {
                        showWaitDialog();
                    } else {
                        FileUtils.deleteQuietly(videoPath);
                    }
                }
            }
        });
        // observeDetectResult built the helper before the recorder existed, so it is registered
        // here.
        if (frameProcessor != null) {
            mediaRecord.addFrameProcessor(frameProcessor);
        }
    }

    private void observeDetectResult() {
        // The loading dialog stays up until the session answers; the request carries the phone
        // extras, device model, OS release and the helper's suite version.
        DialogManager.showLoading(this);
        faceViewModel = new ViewModelProvider(this).get(FaceDetectViewModel.class);
        LiveData<Pair<Boolean, String>> liveData = faceViewModel.initBioDetect(countryCode, mobileNum,
                Build.MODEL, AndroidVersion.getReleaseVersion(), getFrameProcessor().getSuiteVersion());
        liveData.observe(this, new Observer<Pair<Boolean, String>>() {
            @Override
            public void onChanged(Pair<Boolean, String> result) {
                DialogManager.dismissLoading();
                // The observer removes itself, so only the first value is acted on.
                liveData.removeObserver(this);
                // Only an explicit true starts detection with the loaded action parameters;
                // anything else closes with result code 40001 and the message, or an empty
                // message, in the "msg" extra.
                if (result != null && result.first!= null && result.first) {
                    getFrameProcessor().setDetectParams(faceViewModel.getActionParam());
                    setState(1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("msg", result != null && result.second != null ? result.second : "");
                    setResult(40001, intent);
                    finish();
                }
            }
        });
    }

    //基础样式改变
    private void setupWindow() {
        // Keeps the screen on and sets window brightness to 0.7 of full while the colour sequence
        // runs.
        applyStatusBarTheme();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 0.7f;
        getWindow().setAttributes(layoutParams);
        addExtraWindowFlags();
    }

    //进入人脸检测中
    private void startDetection() {
        // Entered from showFlashPrompt one second after a face was found.
        setState(3);
    }

    private void onBackClick(View view) {
        // Same result code as the system back button.
        setResult(40002);
        finish();
    }

    public void showHint(String hint) {
        hintLightText.setText(hint);
    }

    public void applyStatusBarTheme() {
        applyStatusBarColor(this);
    }

    public void applyStatusBarColor(AppCompatActivity activity) {
        StatusBarUtil.setBarColors(activity, ContextCompat.getColor(activity, getStatusBarColorRes()), ContextCompat.getColor(activity, R.color.white));
    }

    public int getStatusBarColorRes() {
        return R.color.color_transparent;
    }


    /**
     * Sums time and step_time of each non-null item; a null list gives 0. Example: two items of
     * time 1000 and step_time 300 give 2600 ms, used for both the progress bar and the recording
     * length.
     */
    public long getTotalDuration(List<RgbItem> items) {
        long result = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                RgbItem rgbItem = items.get(i);
                if (rgbItem != null) {
                    result = result + rgbItem.time + rgbItem.step_time;
                }
            }
        }
        return result;
    }


    //重新开始
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code given to the upload screen in onEvent: result 10 starts a new
        // detection, any other result is forwarded to the caller with its data.
        if (requestCode == 100) {
            if (resultCode == 10) {
                setState(1);
            } else {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(40002);
        super.onBackPressed();
    }


    /**
     * Registers for the result event before anything else; views, session and camera are set up
     * only once permissions are granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        requestPermissions();
    }

    /**
     * Cancels animators and all handler callbacks so no delayed step touches a destroyed screen;
     * the recorder's preview is then torn down, its destroy and uninit posted to the GL thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissLoading();
        EventBusUtils.unregister(this);
        if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
            backgroundAnimator.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (mediaRecord != null) {
            try {
                if (recording) {
                    stopRecording();
                }
                if (!paused) {
                    mediaRecord.stopVideoPreview();
                }
                mediaRecord.postOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediaRecord.destroyVideoPreview();
                            mediaRecord.unInit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //人脸认证结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceRecognizeDoneEvent event) {
        // Invalid results fail and reset to state 1; valid ones cancel the timeout and open the
        // upload screen with the session token, video path, zip path and caller extras, under
        // request code 100.
        DialogManager.dismissLoading();
        if (!event.valid) {
            setState(5);
        } else {
            handler.removeCallbacks(timeoutTask);
            LoopUploadActivity.start(FaceDetectActivity.this,
                    faceViewModel.getBioToken(),
                    videoPath,
                    event.zipPath,
                    usageType, countryCode, mobileNum, 100);
        }
    }

    //释放资源

    @Override
    protected void onPause() {
        // Only with a recorder: pending colour steps are dropped, the preview stops and both
        // GL-bound objects are released, so onResume has to restart at state 1.
        super.onPause();
        if (mediaRecord != null) {
            try {
                if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
                    backgroundAnimator.cancel();
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                mediaRecord.stopVideoPreview();
                releaseFaceDetector();
                releaseFrameProcessor();
            } catch (Exception e) {
                e.printStackTrace();
            }
            paused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaRecord != null) {
            mediaRecord.resume();
        }
        // A resume after a pause starts detection again from the ready state.
        if (mediaRecord != null && paused) {
            paused = false;
            setState(1);
        }
        if (!initialized) {
            requestPermissions();
        }
        // Forces processFrame to read the camera info again.
        cameraInfo = null;

    }

    //权限获取
    public void requestPermissions() {
        // A grant runs init; a denial shows a toast and closes the screen, whatever neverAsk is.
        RxPermissions request = PermissionManager.getInstance().getRxPermissionsForActivity(this);
        PermissionCallback listener = new PermissionCallbackAdapter() {
            @Override
            public void onGranted() {
                init();
            }

            @Override
            public void onDenied(boolean neverAsk) {
                ToastHelper.show(FaceDetectActivity.this, "权限不足！请为将军令开启“存储”“相机”“录音”权限");
                finish();
            }
        };
        PermissionRequest2.Builder permissionRequest = new PermissionRequest2.Builder();
        permissionRequest.addPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionRequest.addPermission("android.permission.CAMERA");
        permissionRequest.addPermission("android.permission.RECORD_AUDIO");
        permissionRequest.setRationale(getString(R.string.permission_explanation_storage_micro_camera));
        permissionRequest.setShowRationale(true);
        request.request(listener, permissionRequest.build());
    }


    /**
     * Supplies the page-tracking item with fixed parameters.
     */
    @Override
    public PageItem createPageItem() {
        FaceDetectParam faceDetectParam = new FaceDetectParam("7", "ACTIVATE_OVERSEA");
        return new PageItem(faceDetectParam);
    }
}
