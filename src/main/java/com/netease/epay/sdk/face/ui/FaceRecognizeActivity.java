/*
 * Runs a two-phase motion liveness check on camera frames. The camera callback copies each 640x480
 * NV21 frame into a shared buffer under its lock. A single-thread executor loop snapshots that
 * buffer, runs detection and hands each result to the current DetectCallback. The first callback
 * waits until the face has stayed normal in state and distance for over a second, then swaps in
 * the step callback and restarts the loop; the step callback walks the motion sequence with a
 * per-step timer and voice prompt. After the last step the images and encoded detection data are
 * sent for server validation, and each failure path goes through stopDetection, whose stopped flag
 * makes teardown happen once.
 */
package com.netease.epay.sdk.face.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.util.StepIcons;
import com.netease.epay.sdk.face.util.VoicePrompt;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face.view.ActionPagerAdapter;
import com.netease.epay.sdk.face.view.CircleTimeView;
import com.netease.epay.sdk.face.view.DetectCallback;
import com.netease.epay.sdk.face.view.DetectTimer;
import com.netease.epay.sdk.face.view.FixedSpeedScroller;
import com.netease.epay.sdk.model.JsonBuilder;
import com.sensetime.library.finance.common.camera.CameraError;
import com.sensetime.library.finance.common.camera.CameraPreviewView;
import com.sensetime.library.finance.common.camera.CameraUtil;
import com.sensetime.library.finance.common.camera.OnCameraListener;
import com.sensetime.library.finance.common.type.PixelFormat;
import com.sensetime.library.finance.common.type.Size;
import com.sensetime.library.finance.liveness.DetectInfo;
import com.sensetime.library.finance.liveness.LivenessCode;
import com.sensetime.library.finance.liveness.MotionLivenessApi;
import com.sensetime.library.finance.liveness.type.BoundInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FaceRecognizeActivity extends SdkActivity implements View.OnClickListener {

    /**
     * Raised by stopDetection and during the phase switch; it ends the detect loop and lets
     * onPause tell a live check from a flow that has already ended.
     */
    private boolean stopped = false;
    private boolean voiceOn = true;
    /**
     * Set by goToStep and cleared by MotionStepListener.beforeDetect once setMotion accepts the
     * step's motion, so the motion is retried each frame until it is taken.
     */
    private boolean motionPending = false; // 等待SDK指令
    private boolean frameReady = false; // 相机数据是否准备好

    /**
     * The default 256 maps to "Normal" in getDifficultyName; an intent extra can replace it before
     * prepare uses it.
     */
    private int difficulty = 256; // 难度
    /**
     * Motion codes as named by getSequenceNames: 0 blink, 1 openMouth, 2 headShake, 3 nod, so the
     * default runs blink, openMouth, nod, headShake.
     */
    private int[] sequence = {0, 1, 3, 2}; // 默认动作序列
    /**
     * Stays -1 in the positioning phase; goToStep sets it, and MotionStepListener compares it with
     * sequence.length - 1 to know when to submit.
     */
    private int currentStep = -1; // 当前动作的index
    // twin buffers, each holding one 640x480 NV21 frame
    private final byte[] cameraBuffer = new byte[640 * 480 * 3 / 2];
    /**
     * Allocated by the detect loop on first use with cameraBuffer's length and then reused, so
     * detection reads a snapshot that the camera callback does not overwrite mid-call.
     */
    private byte[] detectBuffer = null;

    /**
     * Volatile because the detect loop compares it with the executor it was started on; replacing
     * or nulling it ends that loop.
     */
    private volatile ExecutorService executor = null;
    private TextView noteView = null;
    private View detectLayout = null;
    private ViewPager actionPager = null;
    private ViewGroup stepsLayout = null;
    private CameraPreviewView cameraPreview = null;
    /**
     * Starts as the positioning callback; PreDetectListener.enterActionPhase swaps in
     * MotionStepListener, and the loop reads whichever one is current on each frame.
     */
    private DetectCallback detectListener = new PreDetectListener(); // detect callback

    /**
     * Created in initStepViews and restarted by goToStep for each step; its timeout fails the
     * check with the timeout message.
     */
    private DetectTimer timer = null;


    /**
     * Used both for local failures (code "-202") and for server error codes; with CLEAR_TOP, if a
     * FaceBeginActivity is already in the task, the activities above it are cleared.
     */
    public static void startFaceBegin(Context context, String code, String msg) {
        Intent intent = new Intent(context, FaceBeginActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);
        intent.putExtra("type", 2);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackEvent("enter", null);
        // Without camera and storage permission the check fails at once through onDetectFailed,
        // before any layout or detection is set up.
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            onDetectFailed("未获取权限");
            return;
        }
        setContentView(R.layout.epaysdk_common_activity_liveness);

        // Both extras are optional; a missing or empty sequence keeps the default.
        difficulty = getIntent().getIntExtra("extra_difficulty", 256);
        int[] seq = getIntent().getIntArrayExtra("extra_sequences"); // 动作序列
        if (null != seq && seq.length > 0) {
            sequence = seq;
        }

        // initViews must run first, because initStepViews looks up the step row inside
        // detectLayout, which initViews assigns.
        initViews();
        initStepViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh executor and loop; prepare runs on that thread, not on the UI
        // thread.
        startDetectThread(); // start camera data handling thread
    }

    @Override
    protected void onPause() {
        // stopped is still false only while detection is live, so leaving the screen mid-check
        // counts as a manual cancel and opens the pause screen with type 1; after a failure or a
        // submit this is skipped.
        if (!stopped) {
            stopDetection(false);
            finish();
            Bundle bundle = getIntent().getExtras();
            bundle.putInt("type", 1);
            bundle.putString("title", getResources().getString(R.string.epaysdk_detect_error));
            bundle.putString("msg", "手动取消");
            JumpUtil.go2Activity(this, FacePauseActivity.class, bundle);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Only the right button leaves. It goes through onDetectFailed with the manual-cancel
        // message, which shows no toast and returns to the begin screen.
        LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return getResources().getString(R.string.epaysdk_cancel);
            }

            @Override
            public String getMsg() {
                return "当前操作会退出人脸识别流程，是否确定？";
            }

            @Override
            public String getRight() {
                return getResources().getString(R.string.epaysdk_ok);
            }

            @Override
            public void leftClick() {
                trackEvent("cancelGoBack", null);
            }

            @Override
            public void rightClick() {
                trackEvent("confirmGoBack", null);
                FaceRecognizeActivity.this.onDetectFailed("手动取消");
            }
        }), this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            trackEvent("backButtonClicked", null);
            onBackPressed();
        } else if (v.getId() == R.id.btn_voice) {
            voiceOn = !voiceOn;
            v.setBackgroundResource(voiceOn ? R.drawable.epaysdk_icon_sound_on : R.drawable.epaysdk_icon_sound_off);
            // Turning voice on replays the prompt only while a step is active; in the positioning
            // phase currentStep is -1, so playback is just stopped.
            if (!voiceOn || currentStep < 0 || currentStep >= sequence.length) {
                VoicePrompt.getInstance().stop();
            } else {
                VoicePrompt.getInstance().play(this, sequence[currentStep]);
            }
        }
    }

    /**
     * Joins motion names with commas, e.g. {0, 1, 3, 2} gives "blink,openMouth,nod,headShake"; an
     * unknown code adds an empty name but keeps its comma, and an empty array gives "".
     */
    private String getSequenceNames(int[] sequence) {
        if (sequence.length < 1) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The loop has no condition; it breaks right after appending the last element, so no
        // trailing comma is written.
        for (int i = 0; ; i++) {
            String name = "";
            int motionType = sequence[i];
            if (motionType == 0) {
                name = "blink";
            } else if (motionType == 1) {
                name = "openMouth";
            } else if (motionType == 2) {
                name = "headShake";
            } else if (motionType == 3) {
                name = "nod";
            }
            stringBuilder.append(name);
            if (i == sequence.length - 1) {
                break;
            } else {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Turns the difficulty code into a tracking label; any code other than 0, 256, 512 or 768
     * gives an empty string.
     */
    private String getDifficultyName(int difficultyCode) {
        switch (difficultyCode) {
            case 0:
                return "Easy";
            case 256:
                return "Normal";
            case 512:
                return "Hard";
            case 768:
                return "Hell";
            default:
                return "";
        }
    }

    /**
     * Labels a failed prepare result for the initializeError event; unlisted codes give an empty
     * string.
     */
    private String getLivenessErrorName(LivenessCode livenessCode) {
        switch (livenessCode) {
            case OK:
                return "OK";
            case ERROR_WRONG_STATE:
                return "WRONG_STATE";
            case ERROR_CHECK_LICENSE_FAIL:
                return "CHECK_LICENSE_FAIL";
            case ERROR_CHECK_MODEL_FAIL:
                return "CHECK_MODEL_FAIL";
            case ERROR_LICENSE_FILE_NOT_FOUND:
                return "LICENSE_FILE_NOT_FOUND";
            case ERROR_LICENSE_PACKAGE_NAME_MISMATCH:
                return "PACKAGE_ID_MISMATCH";
            case ERROR_LICENSE_EXPIRE:
                return "LICENSE_EXPIRE";
            case ERROR_MODEL_FILE_NOT_FOUND:
                return "MODEL_FILE_NOT_FOUND";
            case ERROR_CHECK_CONFIG_FAIL:
                return "CHECK_CONFIG_FAIL";
            default:
                return "";
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        View soundButton = findViewById(R.id.btn_voice);
        soundButton.setBackgroundResource(voiceOn ? R.drawable.epaysdk_icon_sound_on : R.drawable.epaysdk_icon_sound_off);
        soundButton.setOnClickListener(this);
        noteView = (TextView) findViewById(R.id.txt_note);

        cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
        CameraUtil.INSTANCE.setPreviewView(cameraPreview);
        // Runs for each preview frame; frames are only buffered here, and detection happens on the
        // executor thread.
        CameraUtil.INSTANCE.setOnCameraListener(new OnCameraListener() {
            @Override
            public void onCameraDataFetched(byte[] bytes) {
                // Zero-filling before the copy means a frame shorter than the buffer leaves no
                // bytes of the previous frame behind; both steps run under the lock the detect
                // loop also takes when copying.
                synchronized (cameraBuffer) {
                    if (null == bytes || bytes.length < 1) {
                        return;
                    }
                    Arrays.fill(cameraBuffer, (byte) 0);
                    System.arraycopy(bytes, 0, cameraBuffer, 0, bytes.length);
                    frameReady = true;
                }
            }

            @Override
            public void onError(CameraError cameraError) {
                // 打开camera失败
                onDetectFailed("打开相机出错");
            }
        });

        detectLayout = findViewById(R.id.layout_detect);
    }

    /**
     * Ends detection first, then routes by message. Face-out-of-frame and timeout come only from
     * the action phase, where currentStep is a valid index, and lead to the pause screen with type
     * 2 or 3. Every other message shows a toast (except manual cancel) and returns to the begin
     * screen with code "-202".
     */
    private void onDetectFailed(String msg) {
        stopDetection(false);
        if ("检查到人脸移出识别框外".equals(msg) || "识别超时".equals(msg)) {
            Map<String, String> map = new HashMap<>();
            map.put("entryType", getSequenceNames(new int[]{sequence[currentStep]}));
            map.put("result", "fail");
            map.put("error", "检查到人脸移出识别框外".equals(msg) ? "faceNotFound" : "timeout");
            trackEvent("entryDetectResult", map);
            finish();
            Bundle bundle = getIntent().getExtras();
            if ("检查到人脸移出识别框外".equals(msg)) {
                bundle.putInt("type", 2);
                bundle.putString("title", getResources().getString(R.string.epaysdk_detect_error));
            } else if ("识别超时".equals(msg)) {
                bundle.putInt("type", 3);
                bundle.putString("title", getResources().getString(R.string.epaysdk_out_time));
            }
            bundle.putString("msg", msg);
            JumpUtil.go2Activity(FaceRecognizeActivity.this, FacePauseActivity.class, bundle);
        } else {
            // The toast is posted to the UI thread because this method is also reached from the
            // detect thread when prepare fails.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!"手动取消".equals(msg)) {
                        ToastUtil.show(FaceRecognizeActivity.this, msg);
                    }
                }
            });
            // Keeps a failure that arrives while the activity is already closing from finishing
            // again and launching a second begin screen.
            if (!this.isFinishing()) {
                finish();
                startFaceBegin(this, "-202", msg);
            }
        }
    }

    /**
     * Package-visible so the validate and reupload callbacks log under the same category; when the
     * face controller is registered, bizType is added, and a null map is replaced first so it has
     * a place to go.
     */
    final void trackEvent(String name, Map<String, String> value) {
        FaceController faceController = (FaceController) ControllerRouter.getController("face");
        if (null != faceController) {
            if (null == value) {
                value = new HashMap<>();
            }
            value.put("bizType", faceController.getBizType());
        }
        DATrackUtil.trackEvent(name, "faceDetect", "faceDetect", value);
    }

    /**
     * Runs its teardown only once: the first call returns false, and later calls return true at
     * once, which submitLiveness uses to submit only while detection was still live.
     */
    private boolean stopDetection(boolean destroyResource) {
        if (stopped) {
            return true;
        }
        stopped = true;
        // The timeout callback is cleared as well as the timer stopped, so the timer no longer
        // holds a path into this activity's failure handling.
        if (null != timer) {
            timer.stop();
            timer.setTimeoutCallback(null);
        }
        MotionLivenessApi.getInstance().stopDetect(destroyResource, destroyResource);
        VoicePrompt.getInstance().stop();
        MotionLivenessApi.getInstance().release(); // 注销API，释放资源
        shutdownExecutor();
        // Detaching the camera listener stops frames from being copied into cameraBuffer once the
        // loop is gone.
        CameraUtil.INSTANCE.setOnCameraListener(null);
        return false;
    }

    private void initStepViews() {
        // init step icons
        stepsLayout = (ViewGroup) detectLayout.findViewById(R.id.layout_steps);
        // One icon per motion; the StepIcons arrays are indexed by position in the sequence, not
        // by motion code.
        for (int i = 0; i < sequence.length; i++) {
            ImageView imageView = (ImageView) getLayoutInflater()
                    .inflate(R.layout.epaysdk_common_item_motion_step, stepsLayout, false);
            imageView.setImageResource(StepIcons.doneIcons[i]);
            stepsLayout.addView(imageView);
        }

        // init viewpager
        actionPager = (ViewPager) findViewById(R.id.pager_action);
        // Consuming every touch keeps the user from swiping; pages change only through
        // setCurrentItem.
        actionPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            } // disable touch events
        });
        actionPager.setAdapter(new ActionPagerAdapter(sequence));
        // replace the pager's scroller through reflection
        try {
            // The pager's scroller field, looked up by its name, is replaced so page changes
            // move at a fixed speed. If the lookup or the set fails, the pager keeps its default
            // scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(actionPager.getContext());
            field.set(actionPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // setup timer
        CircleTimeView timeView = (CircleTimeView) findViewById(R.id.time_view);
        timer = new DetectTimer(timeView);
        timer.setTimeoutCallback(new DetectTimer.TimeoutCallback() {
            @Override
            public void onTimeout() {
                FaceRecognizeActivity.this.onDetectFailed("识别超时");
            }
        });
    }

    /**
     * Called from the detect thread or the UI thread. currentStep and motionPending are set at
     * once so the next beforeDetect sends the new motion, while views and the timer are updated on
     * the UI thread.
     */
    private void goToStep(final int step) {
        currentStep = step;
        motionPending = true; // pending
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionPager.setCurrentItem(step, true);

                // update step icons
                if (step > 0) {
                    ImageView iconImageView = (ImageView) stepsLayout.getChildAt(step - 1);
                    iconImageView.setImageResource(StepIcons.doneIcons[step - 1]);
                }
                ImageView iconImageView = (ImageView) stepsLayout.getChildAt(step);
                iconImageView.setImageResource(StepIcons.currentIcons[step]);

                timer.start(true);
            }
        });

        // Plays the prompt for the motion code at the new step, e.g. code 3 for step 2 of the
        // default sequence.
        if (voiceOn) {
            VoicePrompt.getInstance().play(this, sequence[currentStep]);
        }
    }

    /**
     * Starts a loop bound to the executor created here; stopped is reset only after the task is
     * submitted.
     */
    private void startDetectThread() {
        executor = Executors.newSingleThreadExecutor();
        final ExecutorService ownExecutor = executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 初始化API
                LivenessCode res = MotionLivenessApi.getInstance().prepare(difficulty);
                // If prepare fails, any running detection is stopped and prepare is tried once
                // more; a second failure is tracked with its label and ends the check.
                if (res != LivenessCode.OK) {
                    MotionLivenessApi.getInstance().stopDetect(false, false);
                    res = MotionLivenessApi.getInstance().prepare(difficulty);
                    if (res != LivenessCode.OK) {
                        Map<String, String> map = new HashMap<>();
                        map.put("error", getLivenessErrorName(res));
                        trackEvent("initializeError", map);
                        onDetectFailed("人脸识别出错");
                        return;
                    }
                }

                // The loop polls every 10 ms for a new frame and leaves as soon as stopped is
                // raised by stopDetection or by the phase switch, or once its executor is replaced.
                while (!stopped && ownExecutor == executor) {
                    if (!frameReady) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // beforeDetect runs ahead of each detect so the current callback can send its
                    // pending motion to the API first.
                    detectListener.beforeDetect(); // 指令
                    // The copy is made under the same lock the camera callback writes under, so
                    // detect works on a complete frame while the camera keeps writing
                    // cameraBuffer.
                    synchronized (cameraBuffer) {
                        if (null == detectBuffer) {
                            // allocate mem
                            detectBuffer = new byte[cameraBuffer.length];
                        }
                        // get data
                        System.arraycopy(cameraBuffer, 0, detectBuffer, 0, cameraBuffer.length);
                    }

                    // The last argument is centred in the preview's parent and takes a third of
                    // its width as its third value, e.g. (540, 960, 360) for a 1080x1920 parent.
                    DetectInfo detectInfo = MotionLivenessApi.getInstance().detect(
                            detectBuffer, // 相机帧数据
                            PixelFormat.NV21, // 相机帧数据格式
                            new Size(640, 480), // 相机帧分辨率
                            new Size(cameraPreview.getWidth(), cameraPreview.getHeight()), // 预览View分辨率
                            CameraUtil.INSTANCE.getCameraOrientation(), // 相机预览方向
                            new BoundInfo(((View) cameraPreview.getParent()).getWidth() / 2, ((View) cameraPreview.getParent()).getHeight() / 2, ((View) cameraPreview.getParent()).getWidth() / 3) // 检查人脸是否在屏幕中间
                    );

                    // reset frame state
                    frameReady = false;

                    // Detection can take a while; checking again here drops a result that would
                    // otherwise reach a callback after a stop or after the phase switch replaced
                    // this loop.
                    if (stopped || ownExecutor != executor) {
                        break;
                    }

                    // 结果回调
                    detectListener.onDetect(detectInfo);
                }
            }
        });

        stopped = false;
    }

    /**
     * shutdown does not interrupt the task, so the loop ends through its stopped and executor
     * checks; the wait is capped at 100 ms before executor is cleared.
     */
    private void shutdownExecutor() {
        if (null == executor) {
            return;
        }
        executor.shutdown();
        try {
            executor.awaitTermination(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor = null;
    }

    /**
     * Positioning phase: keeps calling setMotion(0) until the API accepts it, and moves to the
     * action phase once the face has been normal in state and distance for more than one second.
     */
    private class PreDetectListener implements DetectCallback {
        private long prepareTs = -1;
        private boolean setActionType = false;

        @Override
        public void beforeDetect() {
            if (!setActionType) {
                setActionType = MotionLivenessApi.getInstance().setMotion(0); // 设置动作
            }
        }

        @Override
        public void onDetect(DetectInfo detectInfo) {
            // Any frame with an abnormal face state or distance restarts the one-second window.
            if (detectInfo.getFaceState() != DetectInfo.FaceState.NORMAL || detectInfo.getFaceDistance() != DetectInfo.FaceDistance.NORMAL) {
                prepareTs = -1; // reset
            } else {
                long tsNow = SystemClock.uptimeMillis();
                if (prepareTs < 0) {
                    prepareTs = tsNow;
                } else if (tsNow - prepareTs > 1000) {
                    Map<String, String> map = new HashMap<>();
                    map.put("detectEntries", getSequenceNames(sequence));
                    map.put("level", getDifficultyName(difficulty));
                    trackEvent("beginDetect", map);
                    prepareTs = -1; // reset

                    enterActionPhase(); // go auto action phase
                    return;
                }
            }
            showFaceHint(detectInfo.getFaceState(), detectInfo.getFaceDistance());
        }

        private void showFaceHint(DetectInfo.FaceState faceState, DetectInfo.FaceDistance faceDistance) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Distance takes priority over face state, so a face that is too close or too
                    // far gets the distance hint even when its state is normal.
                    if (faceDistance == DetectInfo.FaceDistance.CLOSE) {
                        noteView.setText(R.string.epaysdk_face_too_close);
                    } else if (faceDistance == DetectInfo.FaceDistance.FAR) {
                        noteView.setText(R.string.epaysdk_face_too_far);
                    } else if (faceState == DetectInfo.FaceState.NORMAL) {
                        noteView.setText(R.string.epaysdk_detecting);
                    } else {
                        noteView.setText(R.string.epaysdk_tracking_missed);
                    }
                }
            });
        }

        private void enterActionPhase() {
            // The callback is replaced on the detect thread right away; the thread restart is
            // posted to the UI thread.
            detectListener = new MotionStepListener(); // change detect callback

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noteView.setVisibility(View.GONE);
                    detectLayout.setVisibility(View.VISIBLE);

                    actionPager.setCurrentItem(0, false); // first view

                    // currentStep is -1 on a first entry, so no icon changes then.
                    int index = currentStep;
                    if (index > -1) {
                        ImageView iconImageView = (ImageView) stepsLayout.getChildAt(index);
                        iconImageView.setImageResource(StepIcons.doneIcons[index]);
                    }

                    // Raising stopped and shutting down the executor ends the positioning loop
                    // before a new one starts; startDetectThread then resets stopped, and
                    // goToStep(0) begins the first motion.
                    stopped = true; // 线程停止
                    FaceRecognizeActivity.this.shutdownExecutor();
                    startDetectThread(); // restart detect thread

                    // start
                    goToStep(0);
                }
            });
        }
    }

    private class MotionStepListener implements DetectCallback {
        @Override
        public void beforeDetect() {
            // Sends the current step's motion once per step; if setMotion refuses it,
            // motionPending stays set and the next frame tries again.
            if (motionPending && currentStep > -1) {
                boolean accepted = MotionLivenessApi.getInstance()
                        .setMotion(sequence[currentStep]);
                if (accepted) {
                    motionPending = false; // finish motion pending
                }
            }
        }

        @Override
        public void onDetect(DetectInfo detectInfo) {
            boolean checkSuccess = detectInfo.isPass();
            // In the action phase a lost or unknown face fails the whole check at once, even
            // mid-step.
            if (detectInfo.getFaceState() == null || detectInfo.getFaceState() == DetectInfo.FaceState.UNKNOWN || detectInfo.getFaceState() == DetectInfo.FaceState.MISSED) {
                onDetectFailed("检查到人脸移出识别框外");
                return;
            }
            if (!checkSuccess) {
                return; // skip
            }
            // E.g. with four motions, passing step 3 submits, while passing steps 0 to 2 moves on
            // to the next step.
            if (currentStep == sequence.length - 1) {
                submitLiveness();

            } else {
                goToStep(currentStep + 1);
            }
        }
    }

    private void submitLiveness() {
        // Passing true stops the API with both flags set; if detection was already stopped,
        // nothing is tracked or sent.
        if (stopDetection(true)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("entryType", getSequenceNames(new int[]{sequence[currentStep]}));
        map.put("result", "success");
        trackEvent("entryDetectResult", map);

        // The request body is built in getJsonObject. The API's last detection data goes in Base64
        // under livenessEncodeFile and the per-motion images under livenessImgs, both wrapped in
        // livenessInfo, plus the biz type and uuid when the face controller is registered.
        IParamsCallback iParamsCallback = new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                // 获取活体图片，加密文件信息
                String encode = SdkBase64.encode(MotionLivenessApi.getInstance().getLastDetectProtoBufData());

                JSONObject images = FaceRecognizeActivity.this.buildLivenessImages();
                JSONObject object = new JsonBuilder()
                        .addBizType()
                        .build();
                JSONObject livenessJO = new JSONObject();
                LogicUtil.jsonPut(livenessJO, "livenessImgs", images);
                LogicUtil.jsonPut(livenessJO, "livenessEncodeFile", encode);
                LogicUtil.jsonPut(object, "livenessInfo", livenessJO);
                FaceController controller = (FaceController) ControllerRouter.getController("face");
                if (controller != null) {
                    LogicUtil.jsonPut(object, "faceDetectBizType", controller.getBizType());
                    LogicUtil.jsonPut(object, "uuid", controller.uuid);
                }
                return object;
            }
        };
        validateLivenessInfo(iParamsCallback);
    }

    /**
     * 上传活体信息进行验证
     */
    void validateLivenessInfo(IParamsCallback iParamsCallback) {
        // Package-visible so ReuploadCallback can resend with the same params callback after a
        // failed validation.
        HttpClient.startRequest("validate_liveness_info.htm", iParamsCallback, false, this,
                new LivenessValidateCallback(this, iParamsCallback));
    }

    /**
     * Pairs the API's images with the sequence by index and stops at the shorter of the two, e.g.
     * {0, 1, 3, 2} with four images gives blinkImg, openMouthImg, nodImg and headShakeImg; an
     * unknown motion code is skipped.
     */
    private JSONObject buildLivenessImages() {
        JSONObject livenessImages = new JSONObject();
        List<byte[]> imageBytes = MotionLivenessApi.getInstance().getLastDetectImages();
        for (int i = 0; i < imageBytes.size(); i++) {
            if (sequence.length <= i) {
                break;
            }
            int motionId = sequence[i];
            String key = null;
            String base64;
            if (motionId == 0) {
                key = "blinkImg";
                base64 = SdkBase64.encode(imageBytes.get(i));
            } else if (motionId == 1) {
                key = "openMouthImg";
                base64 = SdkBase64.encode(imageBytes.get(i));
            } else if (motionId == 2) {
                key = "headShakeImg";
                base64 = SdkBase64.encode(imageBytes.get(i));
            } else if (motionId == 3) {
                key = "nodImg";
                base64 = SdkBase64.encode(imageBytes.get(i));
            } else {
                continue;
            }
            LogicUtil.jsonPut(livenessImages, key, base64);
        }
        return livenessImages;
    }
}
